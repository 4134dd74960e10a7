/*
 * Keeps client-side race progress as a map from player uuid, name, lap and checkpoint to the
 * timestamp received for it. It turns that map into a live scoreboard and a JSON race report.
 * addCheckpointReached fills the map, getMostRecentCheckpoints reduces it to one latest record per
 * name, and getLatestCheckpointForPlayerStream orders those records. renderScoreboard writes
 * positioned entries with gaps into RacingScoreboardClient's static fields. clear resets state
 * between races, and saveRaceReport writes the map to disk on a background executor.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.jetbrains.annotations.NotNull;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayloadS2C;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardClient;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardEntry;

public class BbRacingScoreboard {

    /**
     * Each key is one player reaching one checkpoint on one lap, and a repeat of the same key
     * overwrites its timestamp. Lap 0 records become grid entries in the report and get no gap on
     * the scoreboard.
     */
    public static Map<CheckpointReachedKeyModel, Long> CHECKPOINTS_REACHED = new HashMap<>();

    /**
     * Copied into the race report as goTimestamp and reset to 0 by clear. Nothing else in this
     * class sets it.
     */
    public static long GO_TIMESTAMP = 0;

    /**
     * Keeps, per player name, the record with the highest timestamp. For example, records at 5000
     * and 7200 for one name leave the 7200 one. Selection is by time only, not lap or checkpoint,
     * and on equal timestamps the first record met in HashMap order stays.
     */
    static Map<String, LatestCheckpointForPlayer> getMostRecentCheckpoints() {
        Map<String, LatestCheckpointForPlayer> toRet = new HashMap<>();

        for (Map.Entry<CheckpointReachedKeyModel, Long> entry : CHECKPOINTS_REACHED.entrySet()) {
            LatestCheckpointForPlayer data = checkpointReachedKeyModelToLatestCheckpointForPlayer(entry);

            if (!toRet.containsKey(entry.getKey().playerName())) {
                toRet.put(entry.getKey().playerName(), data);
            } else {
                LatestCheckpointForPlayer currentData = toRet.get(entry.getKey().playerName());

                if (currentData.timestamp < data.timestamp) {
                    toRet.put(entry.getKey().playerName(), data);
                }
            }
        }

        return toRet;
    }

    /**
     * Matches on name, lap and checkpoint but not uuid, so if several keys match, HashMap order
     * decides which one is returned. Returns empty when the player has no record at that point.
     */
    public static Optional<LatestCheckpointForPlayer> getCheckpointForPlayer(String playerName, int lap, int checkpoint) {
        Optional<Map.Entry<CheckpointReachedKeyModel, Long>> found = CHECKPOINTS_REACHED.entrySet().stream().filter(x ->
                x.getKey().playerName().equals(playerName) &&
                        x.getKey().lap() == lap &&
                        x.getKey().checkpoint() == checkpoint
        ).findFirst();

        if (found.isEmpty()) {
            return Optional.empty();
        }

        LatestCheckpointForPlayer data = new LatestCheckpointForPlayer();
        data.uuid = found.get().getKey().player();
        data.name = found.get().getKey().playerName();
        data.lap = found.get().getKey().lap();
        data.checkpoint = found.get().getKey().checkpoint();
        data.timestamp = found.get().getValue();

        return Optional.of(data);
    }

    /**
     * a is ahead on a later lap, or on the same lap at a later checkpoint, or at the same point
     * with an equal or earlier timestamp. For example, lap 2 checkpoint 1 beats lap 1 checkpoint
     * 5, and two identical records give true.
     */
    public static boolean isAhead(LatestCheckpointForPlayer a, LatestCheckpointForPlayer b) {
        if (a.lap > b.lap) {
            return true;
        }
        if (a.lap < b.lap) {
            return false;
        }
        if (a.checkpoint > b.checkpoint) {
            return true;
        }
        if (a.checkpoint < b.checkpoint) {
            return false;
        }
        return a.timestamp <= b.timestamp;
    }

    /**
     * When RACE_STATE is -1 it only clears currentTitle. Otherwise each call rebuilds every entry
     * from the current map.
     */
    public static void renderScoreboard(class_332 context) {
        if (BodkinBoatsClient.RACE_STATE != -1) {
            RacingScoreboardClient.currentTitle = true;
            RacingScoreboardClient.scoreboardTitle = class_2561.method_30163("Bodkin Boats");
            // MAX_LAPS 1 gives "1 lap" and 3 gives "3 laps".
            RacingScoreboardClient.trackName = class_2561.method_30163(BodkinBoatsClient.MAX_LAPS + (BodkinBoatsClient.MAX_LAPS == 1 ? " lap" : " laps"));
            RacingScoreboardClient.replaceSelfTime = false;

            List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered =
                    getLatestCheckpointForPlayerStream().toList();

            Optional<LatestCheckpointForPlayer> mostRecentCheckpointToCompareTo = Optional.empty();

            // The reference for gaps is the record whose uuid equals field_1724's method_5667().
            // If there is no such record, every row keeps a blank time. When field_1724 is null,
            // the leading record is used instead.
            if (class_310.method_1551().field_1724 != null) {
                mostRecentCheckpointToCompareTo =
                        mostRecentCheckpointsOrdered.stream().filter(x -> x.uuid.equals(class_310.method_1551().field_1724.method_5667())).findFirst();
            }
            else {
                mostRecentCheckpointToCompareTo =
                        mostRecentCheckpointsOrdered.stream().findFirst();
            }


            // Incremented before use, so the leader gets position 1.
            int i = 0;
            for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered) {
                i += 1;

                // The trimmed name keys racingScoreboardEntries. Entries for players missing from
                // this list are not removed here.
                String playerName = checkpointReached.name.trim();

                RacingScoreboardEntry entry = new RacingScoreboardEntry();
                entry.current = true;
                entry.fastest = false;
                // With MAX_LAPS 3, a latest record on lap 4 counts as finished.
                entry.finished = checkpointReached.lap >= BodkinBoatsClient.MAX_LAPS + 1;
                entry.position = i;
                entry.pits = 0;
                entry.team = class_2561.method_30163(" ");
                entry.time = class_2561.method_30163("");

                if (mostRecentCheckpointToCompareTo.isPresent()) {
                    // No gap is shown for the reference row itself or when either side is still on
                    // lap 0.
                    if (!mostRecentCheckpointToCompareTo.get().name.equals(checkpointReached.name) &&
                            checkpointReached.lap != 0 && mostRecentCheckpointToCompareTo.get().lap != 0) {
                        boolean compareToIsAhead =
                                isAhead(mostRecentCheckpointToCompareTo.get(), checkpointReached);

                        if (compareToIsAhead) {
                            // The reference is ahead, so the gap is taken at this row's latest
                            // point. For example, reference at 10000 and row at 12500 gives "-2.5"
                            // after dividing by 1000. "???" appears if the reference has no record
                            // there.
                            Optional<LatestCheckpointForPlayer> compareToCheckpoint =
                                    getCheckpointForPlayer(mostRecentCheckpointToCompareTo.get().name,
                                            checkpointReached.lap, checkpointReached.checkpoint);

                            if (compareToCheckpoint.isPresent()) {
                                long timestampToUse = compareToCheckpoint.get().timestamp;

                                entry.time = class_2561.method_43470("-" + ((double) Math.abs(timestampToUse - checkpointReached.timestamp) / 1000d)).method_27694(s -> s.method_10977(class_124.field_1060));
                            }
                            else {
                                entry.time = class_2561.method_30163("???");
                            }
                        }
                        else {
                            // This row is ahead, so the row's own timestamp at the reference's
                            // latest point is used. For example, reference at 20000 and row at
                            // 18000 gives "+2.0".
                            Optional<LatestCheckpointForPlayer> compareFromCheckpoint =
                                    getCheckpointForPlayer(checkpointReached.name,
                                            mostRecentCheckpointToCompareTo.get().lap, mostRecentCheckpointToCompareTo.get().checkpoint);

                            if (compareFromCheckpoint.isPresent()) {
                                long timestampToUse = compareFromCheckpoint.get().timestamp;

                                double diff = Math.abs(mostRecentCheckpointToCompareTo.get().timestamp -
                                        timestampToUse) / 1000d;

                                entry.time = class_2561.method_43470("+" + diff).method_27694(s -> s.method_10977(class_124.field_1061));
                            }
                            else {
                                entry.time = class_2561.method_30163("???");
                            }
                        }
                    }
                    else {
                        entry.time = class_2561.method_30163("");
                    }
                }

                // targetY steps by 12, so position 1 targets 24 and position 2 targets 36.
                entry.targetX = context.method_51421();
                entry.targetY = 12 + i * 12;

                // An existing entry keeps its current x and y and only its target changes. A new
                // name starts at method_51421() + 400 and y 0.
                if (RacingScoreboardClient.racingScoreboardEntries.containsKey(playerName)) {
                    RacingScoreboardEntry existing = RacingScoreboardClient.racingScoreboardEntries.get(playerName);
                    entry.x = existing.x;
                    entry.y = existing.y;
                } else {
                    entry.x = context.method_51421() + 400;
                    entry.y = 0;
                }

                entry.player = class_2561.method_30163(playerName);

                RacingScoreboardClient.racingScoreboardEntries.put(playerName, entry);
            }
        }
        else {
            RacingScoreboardClient.currentTitle = false;
        }
    }

    @NotNull
    public static Stream<LatestCheckpointForPlayer> getLatestCheckpointForPlayerStream() {
        Map<String, LatestCheckpointForPlayer> mostRecentCheckpoints = getMostRecentCheckpoints();
        // Orders by higher lap, then higher checkpoint, then earlier timestamp, the same rule
        // isAhead applies.
        return mostRecentCheckpoints.values().stream().sorted((x, y) -> {
            if (x.lap > y.lap) {
                return -1;
            }
            if (x.lap < y.lap) {
                return 1;
            }
            if (x.checkpoint > y.checkpoint) {
                return -1;
            }
            if (x.checkpoint < y.checkpoint) {
                return 1;
            }
            if (x.timestamp < y.timestamp) {
                return -1;
            }
            if (x.timestamp > y.timestamp) {
                return 1;
            }
            return 0;
        });
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed uuid string. A payload with
     * an existing key replaces that key's timestamp.
     */
    public static void addCheckpointReached(CheckpointReachedPayloadS2C payload) {
        CHECKPOINTS_REACHED.put(
                new CheckpointReachedKeyModel(
                        UUID.fromString(payload.playerUuidStr()),
                        payload.playerName(),
                        payload.lap(),
                        payload.checkpoint()
                ),
                payload.timestamp()
        );
    }

    /**
     * Entries already written to RacingScoreboardClient are left as they are.
     */
    public static void clear() {
        CHECKPOINTS_REACHED.clear();
        GO_TIMESTAMP = 0;
    }

    /**
     * Records are sorted by ascending timestamp. Lap 0 records fill grid in that order and all
     * others fill checkpoints chronologically, and Gson serialises the result.
     */
    private static String generateRaceReportJson() {
        RaceReport raceReport = new RaceReport();
        raceReport.goTimestamp = GO_TIMESTAMP;
        raceReport.maxLaps = BodkinBoatsClient.MAX_LAPS;

        List<Map.Entry<CheckpointReachedKeyModel, Long>> checkpointsReachedSorted =
                CHECKPOINTS_REACHED.entrySet().stream().sorted(Map.Entry.comparingByValue()).toList();

        for (Map.Entry<CheckpointReachedKeyModel, Long> entry : checkpointsReachedSorted) {
            if (entry.getKey().lap() == 0) {
                PlayerNameAndUuid playerNameAndUuid = new PlayerNameAndUuid();
                playerNameAndUuid.name = entry.getKey().playerName();
                playerNameAndUuid.uuid = entry.getKey().player();
                raceReport.grid.add(playerNameAndUuid);
            }
            else {
                raceReport.checkpoints.add(checkpointReachedKeyModelToLatestCheckpointForPlayer(entry));
            }
        }

        return new Gson().toJson(raceReport);
    }

    /**
     * Nothing is written when the map is empty. The JSON is built on the calling thread before the
     * write is queued, so a later clear() does not change the saved report.
     */
    public static void saveRaceReport() {
        if (BbRacingScoreboard.CHECKPOINTS_REACHED.isEmpty()) {
            return;
        }

        String report = generateRaceReportJson();

        // mkdir's result is ignored. If the folder cannot be created, opening the file fails
        // inside the task below.
        File folder = new File(class_310.method_1551().field_1697, "race_reports");
        folder.mkdir();

        File file = new File(folder, class_156.method_44893() + ".json");

        // The write and the chat messages run on the executor from class_156.method_27958(), not
        // on the calling thread.
        class_156.method_27958().execute(() -> {
            try (PrintWriter out = new PrintWriter(file)) {
                out.println(report);

                // The two chat lines are sent only when field_1724 is non-null. The second is the
                // file name with a click event carrying its absolute path.
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_43496(class_2561.method_30163("Saved race report to:"));

                    class_2561 link = class_2561.method_43470(file.getName())
                            .method_27692(class_124.field_1073)
                            .method_27694(style -> style.method_10958(new class_2558(
                                    class_2558.class_2559.field_11746, file.getAbsolutePath()
                            )));

                    class_310.method_1551().field_1724.method_43496(link);
                }
            }
            catch (IOException ex){
                // Failures, including FileNotFoundException from opening the file, are only
                // printed to standard output, with no chat message.
                System.out.println("Failed to save race report: " + ex.getMessage());
            }
        });
    }

    /**
     * The entry's value becomes the timestamp and every key field is copied across.
     */
    private static LatestCheckpointForPlayer checkpointReachedKeyModelToLatestCheckpointForPlayer(
            Map.Entry<CheckpointReachedKeyModel, Long> entry
    ) {
        LatestCheckpointForPlayer data = new LatestCheckpointForPlayer();
        data.uuid = entry.getKey().player();
        data.name = entry.getKey().playerName();
        data.lap = entry.getKey().lap();
        data.checkpoint = entry.getKey().checkpoint();
        data.timestamp = entry.getValue();

        return data;
    }
}
