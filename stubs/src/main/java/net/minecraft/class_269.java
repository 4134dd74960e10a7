// Stand-in for the game's scoreboard (class_269): teams, objectives, display slots and scores held in maps.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps teams, objectives, display slots and scores per objective in maps, each method under the
 * board's lock; copyFrom rebuilds a client board from a server board's contents while keeping its
 * own team and objective objects.
 */
public class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByScoreHolder = new LinkedHashMap<>();
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_8646, class_266> displaySlots = new EnumMap<>(class_8646.class);
    /** objective name -> score holder name -> score */
    private final Map<String, Map<String, class_9014>> scores = new LinkedHashMap<>();

    // ---- teams ----

    /** getTeam */
    public synchronized class_268 method_1153(String name) {
        return teams.get(name);
    }

    /** addTeam */
    public synchronized class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    /** removeTeam */
    public synchronized void method_1191(class_268 team) {
        // A null team is ignored here, where the game's removeTeam would throw on it.
        if (team == null) {
            return;
        }
        teams.remove(team.method_1197());
        teamsByScoreHolder.values().removeIf(t -> t == team);
        team.method_1204().clear();
    }

    /** addScoreHolderToTeam */
    public synchronized boolean method_1172(String scoreHolderName, class_268 team) {
        class_268 old = teamsByScoreHolder.put(scoreHolderName, team);
        if (old != null && old != team) {
            old.method_1204().remove(scoreHolderName);
        }
        team.method_1204().add(scoreHolderName);
        return true;
    }

    /** getScoreHolderTeam */
    public synchronized class_268 method_1164(String scoreHolderName) {
        return teamsByScoreHolder.get(scoreHolderName);
    }

    // ---- objectives ----

    /** addObjective */
    public synchronized class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType,
                                              boolean displayAutoUpdate, class_9022 numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        // The auto-update flag and number format are dropped in this stub, while the game's
        // objective keeps both.
        class_266 objective = new class_266(name, criterion, displayName, renderType);
        objectives.put(name, objective);
        scores.put(name, new LinkedHashMap<>());
        return objective;
    }

    /** getNullableObjective */
    public synchronized class_266 method_1170(String name) {
        return objectives.get(name);
    }

    /** removeObjective */
    public synchronized void method_1194(class_266 objective) {
        if (objective == null) {
            return;
        }
        objectives.remove(objective.method_1113());
        scores.remove(objective.method_1113());
        displaySlots.values().removeIf(o -> o == objective);
    }

    /** setObjectiveSlot */
    public synchronized void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) {
            displaySlots.remove(slot);
        } else {
            displaySlots.put(slot, objective);
        }
    }

    /** getObjectiveForSlot */
    public synchronized class_266 method_1189(class_8646 slot) {
        return displaySlots.get(slot);
    }

    // ---- scores ----

    /** getOrCreateScore: the score of an entity (by its scoreboard name) in an objective, made at 0 */
    public synchronized class_9014 method_1180(class_1297 scoreHolder, class_266 objective) {
        Map<String, class_9014> byHolder = scores.computeIfAbsent(objective.method_1113(), k -> new LinkedHashMap<>());
        return byHolder.computeIfAbsent(scoreHolder.method_5820(), k -> new class_9014());
    }

    /** getScoreboardEntries */
    public synchronized Collection<class_9011> method_1184(class_266 objective) {
        List<class_9011> entries = new ArrayList<>();
        Map<String, class_9014> byHolder = scores.get(objective.method_1113());
        if (byHolder != null) {
            byHolder.forEach((holder, score) -> entries.add(new class_9011(holder, score.method_55409())));
        }
        return entries;
    }

    // ---- what the client is told ----

    /**
     * Makes this (a client's) scoreboard hold the server's objectives, display slots, teams and scores, as the
     * game's scoreboard packets keep it; this board keeps its own objective and team objects.
     */
    public synchronized void copyFrom(class_269 server) {
        synchronized (server) {
            objectives.keySet().retainAll(server.objectives.keySet());
            scores.keySet().retainAll(server.objectives.keySet());
            server.objectives.forEach((name, o) -> {
                if (!objectives.containsKey(name)) {
                    objectives.put(name, new class_266(name, o.method_1116(), o.method_1114(), o.method_1118()));
                }
                Map<String, class_9014> mine = scores.computeIfAbsent(name, k -> new LinkedHashMap<>());
                Map<String, class_9014> theirs = server.scores.getOrDefault(name, Map.of());
                mine.keySet().retainAll(theirs.keySet());
                theirs.forEach((holder, score) -> mine.computeIfAbsent(holder, k -> new class_9014()).method_55410(score.method_55409()));
            });
            displaySlots.clear();
            server.displaySlots.forEach((slot, o) -> displaySlots.put(slot, objectives.get(o.method_1113())));
            for (class_268 team : new ArrayList<>(teams.values())) {
                if (!server.teams.containsKey(team.method_1197())) {
                    method_1191(team);
                }
            }
            server.teams.forEach((name, t) -> {
                class_268 team = teams.containsKey(name) ? teams.get(name) : method_1171(name);
                team.method_1141(t.method_1202());
            });
            teamsByScoreHolder.keySet().retainAll(server.teamsByScoreHolder.keySet());
            teams.values().forEach(t -> t.method_1204().retainAll(server.teamsByScoreHolder.keySet()));
            server.teamsByScoreHolder.forEach((holder, t) -> method_1172(holder, teams.get(t.method_1197())));
        }
    }
}
