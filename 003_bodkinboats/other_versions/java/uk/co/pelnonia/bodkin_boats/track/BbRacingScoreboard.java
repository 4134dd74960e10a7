/*
 * Keeps a client-side record of the time each player reached each lap and checkpoint, and turns it
 * into a race order and scoreboard. addCheckpointReached fills the shared CHECKPOINTS_REACHED map
 * from server payloads. getMostRecentCheckpoints reduces it to one latest record per player name,
 * and getLatestCheckpointForPlayerStream sorts those records. The position lookups, the gap maths
 * in renderScoreboard and getPlayerAhead all rebuild that ordering on every call. renderScoreboard
 * writes into RacingScoreboardClient's static settings and entry map, saveRaceReport serialises
 * the raw records as JSON, and clear resets the static state.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1690;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayloadS2C;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardClient;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardEntry;

public class BbRacingScoreboard {
    /**
     * The value is the payload timestamp in milliseconds, since gaps divide it by 1000. put
     * replaces the value for an equal key, so a repeated payload for the same player, name, lap
     * and checkpoint overwrites the earlier time instead of adding a record.
     */
    public static Map<CheckpointReachedKeyModel, Long> CHECKPOINTS_REACHED = new HashMap<>();
    /**
     * Only read when building the race report; clear sets it back to 0.
     */
    public static long GO_TIMESTAMP = 0L;

    /**
     * Groups records by player name, not UUID, and keeps the one with the highest timestamp, not
     * the highest lap. For example, if Alice has lap 1 checkpoint 2 at 5000 and lap 1 checkpoint 3
     * at 7000, checkpoint 3 is kept.
     */
    static Map<String, LatestCheckpointForPlayer> getMostRecentCheckpoints() {
        Map<String, LatestCheckpointForPlayer> toRet = new HashMap<>();

        for (Map.Entry<CheckpointReachedKeyModel, Long> entry : CHECKPOINTS_REACHED.entrySet()) {
            LatestCheckpointForPlayer data = checkpointReachedKeyModelToLatestCheckpointForPlayer(entry);

            if (!toRet.containsKey(entry.getKey().playerName())) {
                toRet.put(entry.getKey().playerName(), data);
            }
            else {
                LatestCheckpointForPlayer currentData = toRet.get(entry.getKey().playerName());

                // The strict comparison means that on equal timestamps the record met first wins,
                // and HashMap iteration order decides which one that is.
                if (currentData.timestamp < data.timestamp) {
                    toRet.put(entry.getKey().playerName(), data);
                }
            }
        }

        return toRet;
    }

    /**
     * Finds the exact record for this name, lap and checkpoint, or returns empty if the player
     * never reached that point. If several keys match with different UUIDs, findFirst over the
     * HashMap picks one of them, and which one is not fixed.
     */
    public static Optional<LatestCheckpointForPlayer> getCheckpointForPlayer(String playerName, int lap, int checkpoint) {
        Optional<Map.Entry<CheckpointReachedKeyModel, Long>> v = CHECKPOINTS_REACHED.entrySet().stream().filter(x -> x.getKey().playerName().equals(playerName) && x.getKey().lap() == lap && x.getKey().checkpoint() == checkpoint).findFirst();

        if (v.isEmpty()) {
            return Optional.empty();
        }

        LatestCheckpointForPlayer data = new LatestCheckpointForPlayer();
        data.uuid = v.get().getKey().player();
        data.name = v.get().getKey().playerName();
        data.lap = v.get().getKey().lap();
        data.checkpoint = v.get().getKey().checkpoint();
        data.timestamp = v.get().getValue();

        return Optional.of(data);
    }

    /**
     * A higher lap wins, then a higher checkpoint, then the earlier timestamp. A full tie counts
     * as ahead for a. For example, both on lap 2 checkpoint 3 with a at 9000 and b at 9500 gives
     * true.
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
     * Returns the 1-based rank in the sorted order, or 0 when the UUID has no record.
     */
    public static int getPosition(UUID playerUuid) {
        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        int i = 0;
        for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered) {
            i++;

            if (checkpointReached.uuid.equals(playerUuid)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Position 1 is the leader; 0, a negative value or one past the last rank yields empty.
     */
    public static Optional<LatestCheckpointForPlayer> getLatestCheckpointForPosition(int position) {
        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        int i = 0;
        for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered) {
            i++;

            if (i == position) {
                return Optional.of(checkpointReached);
            }
        }

        return Optional.empty();
    }

    /**
     * Nothing is drawn in race states -1 and 7 or on the two named tracks. Otherwise it sets the
     * header, finds the local player's record for the lap counter, picks a reference record for
     * gaps and writes one entry per ranked player.
     */
    public static void renderScoreboard(class_332 context) {
        if (BodkinBoatsClient.RACE_STATE == -1 || BodkinBoatsClient.RACE_STATE == 7 || Objects.equals(BodkinBoatsClient.TRACK_NAME, "Football") || Objects.equals(BodkinBoatsClient.TRACK_NAME, "Slither")) {
            return;
        }

        RacingScoreboardClient.currentTitle = true;
        RacingScoreboardClient.scoreboardTitle = class_2561.method_30163("Bodkin Boats");
        RacingScoreboardClient.trackName = class_2561.method_30163(BodkinBoatsClient.MAX_LAPS + (BodkinBoatsClient.MAX_LAPS == 1 ? " lap" : " laps"));
        RacingScoreboardClient.replaceSelfTime = false;
        RacingScoreboardClient.doTopThreeColors = true;
        RacingScoreboardClient.showPlayerNames = true;

        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        Optional<LatestCheckpointForPlayer> mostRecentCheckpointForSelf = mostRecentCheckpointsOrdered.stream().filter(x -> {
            assert class_310.method_1551().field_1724 != null;
            return x.uuid.equals(class_310.method_1551().field_1724.method_5667());
        }).findFirst();

        // With no record for the local player, the lap header follows the leader instead.
        if (mostRecentCheckpointForSelf.isEmpty()) {
            mostRecentCheckpointForSelf = mostRecentCheckpointsOrdered.stream().findFirst();
        }

        // On lap 0 the header keeps the "N laps" text. Math.min caps the displayed lap because a
        // finished player's lap is one past MAX_LAPS. For example, MAX_LAPS 3 and lap 4 shows
        // "Lap: 3 / 3".
        if (mostRecentCheckpointForSelf.isPresent() && mostRecentCheckpointForSelf.get().lap > 0) {
            RacingScoreboardClient.trackName = class_2561.method_30163("Lap: " + Math.min(mostRecentCheckpointForSelf.get().lap, BodkinBoatsClient.MAX_LAPS) + " / " + BodkinBoatsClient.MAX_LAPS);
        }

        // Gaps are shown relative to the local player while in a boat, otherwise relative to the leader
        Optional<LatestCheckpointForPlayer> mostRecentCheckpointToCompareTo = Optional.empty();

        // In a boat but with no record of its own, the reference stays empty, so every row keeps
        // the empty time set above.
        if (class_310.method_1551().field_1724 instanceof class_746 clientPlayer && clientPlayer.method_5854() instanceof class_1690) {
            mostRecentCheckpointToCompareTo = mostRecentCheckpointsOrdered.stream().filter(x -> x.uuid.equals(class_310.method_1551().field_1724.method_5667())).findFirst();
        }
        else {
            mostRecentCheckpointToCompareTo = mostRecentCheckpointsOrdered.stream().findFirst();
        }

        int i = 0;
        for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered) {
            i++;

            String playerName = checkpointReached.name.trim();

            RacingScoreboardEntry entry = new RacingScoreboardEntry();
            entry.current = true;
            entry.fastest = false;
            // A lap value one past MAX_LAPS means the player has completed the final lap.
            entry.finished = checkpointReached.lap >= BodkinBoatsClient.MAX_LAPS + 1;
            entry.position = i;
            entry.pits = 0;

            entry.team = class_2561.method_30163(" ");
            entry.time = class_2561.method_30163("");

            if (mostRecentCheckpointToCompareTo.isPresent()) {
                // No gap is shown on the reference's own row, or while either side is still on lap
                // 0.
                if (
                    !mostRecentCheckpointToCompareTo.get().name.equals(checkpointReached.name) &&
                    checkpointReached.lap != 0 &&
                    mostRecentCheckpointToCompareTo.get().lap != 0
                ) {
                    // When the reference is ahead, the gap is measured at this row's latest
                    // checkpoint. It is the time between both players passing that checkpoint,
                    // plus how long ago the reference passed it. For example, the reference passes
                    // lap 2 checkpoint 1 at 10000 and is now at checkpoint 3 at 16000, and this
                    // row passes checkpoint 1 at 12500: 2500 + 6000 gives "+8.5".
                    boolean compareToIsAhead = isAhead(mostRecentCheckpointToCompareTo.get(), checkpointReached);

                    if (compareToIsAhead) {
                        Optional<LatestCheckpointForPlayer> compareToCheckpoint = getCheckpointForPlayer(mostRecentCheckpointToCompareTo.get().name, checkpointReached.lap, checkpointReached.checkpoint);

                        if (compareToCheckpoint.isPresent()) {
                            long timeSinceCompareToWasAtCheckpoint = Math.abs(compareToCheckpoint.get().timestamp - mostRecentCheckpointToCompareTo.get().timestamp);

                            long timestampToUse = compareToCheckpoint.get().timestamp;

                            entry.time = class_2561.method_43470(
                                    "+" + ((double)(Math.abs(timestampToUse - checkpointReached.timestamp) + timeSinceCompareToWasAtCheckpoint) / 1000.0)
                            ).method_27694(s -> s.method_10977(class_124.field_1060));
                        }
                        else {
                            // The reference has no record for this row's lap and checkpoint, so no
                            // gap can be measured.
                            entry.time = class_2561.method_30163("???");
                        }
                    }
                    else {
                        // When this row is ahead, the gap is measured at the reference's latest
                        // checkpoint instead. For example, the reference reaches lap 2 checkpoint
                        // 1 at 12500, and this row reached it at 10000 and is now at checkpoint 3
                        // at 16000: 2500 + 6000 gives "-8.5".
                        Optional<LatestCheckpointForPlayer> compareFromCheckpoint = getCheckpointForPlayer(checkpointReached.name, mostRecentCheckpointToCompareTo.get().lap, mostRecentCheckpointToCompareTo.get().checkpoint);

                        if (compareFromCheckpoint.isPresent()) {
                            long timeSinceCompareFromWasAtCheckpoint = Math.abs(compareFromCheckpoint.get().timestamp - checkpointReached.timestamp);

                            long timestampToUse = compareFromCheckpoint.get().timestamp;

                            double diff = ((double)(Math.abs(mostRecentCheckpointToCompareTo.get().timestamp - timestampToUse) + timeSinceCompareFromWasAtCheckpoint) / 1000.0);
                            entry.time = class_2561.method_43470("-" + diff).method_27694(s -> s.method_10977(class_124.field_1061));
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

            // Rows are stacked 12 apart by rank, so position 1 targets y 24 and position 2 targets
            // y 36.
            entry.targetX = context.method_51421();
            entry.targetY = 12 + i * 12;

            // Entries are keyed by trimmed name. An existing entry passes its x and y on, so only
            // the target changes. A new name starts 400 beyond context.method_51421() at y 0.
            if (RacingScoreboardClient.racingScoreboardEntries.containsKey(playerName)) {
                RacingScoreboardEntry existing = RacingScoreboardClient.racingScoreboardEntries.get(playerName);
                entry.x = existing.x;
                entry.y = existing.y;
            }
            else {
                entry.x = context.method_51421() + 400;
                entry.y = 0;
            }

            entry.player = class_2561.method_30163(playerName);

            // Entries are only added or replaced here; clear does not remove them.
            RacingScoreboardClient.racingScoreboardEntries.put(playerName, entry);
        }
    }

    @NotNull
    public static Stream<LatestCheckpointForPlayer> getLatestCheckpointForPlayerStream() {
        Map<String, LatestCheckpointForPlayer> mostRecentCheckpoints = getMostRecentCheckpoints();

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
     * UUID.fromString throws IllegalArgumentException if the payload's UUID string is malformed.
     */
    public static void addCheckpointReached(CheckpointReachedPayloadS2C payload) {
        CHECKPOINTS_REACHED.put(new CheckpointReachedKeyModel(UUID.fromString(payload.playerUuidStr()), payload.playerName(), payload.lap(), payload.checkpoint()), payload.timestamp());
    }

    /**
     * Only the checkpoint map and go time are reset; scoreboard entries already written to
     * RacingScoreboardClient remain.
     */
    public static void clear() {
        CHECKPOINTS_REACHED.clear();
        GO_TIMESTAMP = 0L;
    }

    /**
     * Orders every record by timestamp. Lap 0 records become the grid in the order players reached
     * them, and all others become checkpoint entries. Gson then serialises the RaceReport fields.
     */
    private static String generateRaceReportJson() {
        RaceReport raceReport = new RaceReport();
        raceReport.goTimestamp = GO_TIMESTAMP;
        raceReport.maxLaps = BodkinBoatsClient.MAX_LAPS;

        List<Map.Entry<CheckpointReachedKeyModel, Long>> checkpointsReachedSorted = CHECKPOINTS_REACHED.entrySet().stream().sorted(Map.Entry.comparingByValue()).toList();

        for (Map.Entry<CheckpointReachedKeyModel, Long> entry : checkpointsReachedSorted) {
            if (entry.getKey().lap() == 0) {
                PlayerNameAndUuid playerNameAndUuid = new PlayerNameAndUuid();
                playerNameAndUuid.name = entry.getKey().playerName();
                playerNameAndUuid.uuid = entry.getKey().player();
                raceReport.grid.add(playerNameAndUuid);
                continue;
            }

            raceReport.checkpoints.add(checkpointReachedKeyModelToLatestCheckpointForPlayer(entry));
        }

        return new Gson().toJson(raceReport);
    }

    /**
     * The JSON string is built on the calling thread before the write is handed to the
     * class_156.method_27958() executor. A clear right after this call therefore cannot change the
     * saved report.
     */
    public static void saveRaceReport() {
        if (CHECKPOINTS_REACHED.isEmpty()) {
            return;
        }

        if (Objects.equals(BodkinBoatsClient.TRACK_NAME, "Football") || Objects.equals(BodkinBoatsClient.TRACK_NAME, "Slither")) {
            return;
        }

        String report = generateRaceReportJson();
        File folder = new File(class_310.method_1551().field_1697, "race_reports");
        // The mkdir result is ignored. If the folder cannot be made, the PrintWriter below fails
        // with an IOException that is caught and printed.
        folder.mkdir();
        File file = new File(folder, class_156.method_44893() + ".json");

        class_156.method_27958().execute(() -> {
            try (PrintWriter out = new PrintWriter(file)) {
                out.println(report);

                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_43496(class_2561.method_30163("Saved race report to:"));

                    // Builds a chat line with the file name whose click event carries the file's
                    // absolute path.
                    class_2561 link = class_2561.method_43470(file.getName()).method_27692(class_124.field_1073).method_27694(style -> style.method_10958(new class_2558(class_2558.class_2559.field_11746, file.getAbsolutePath())));
                    class_310.method_1551().field_1724.method_43496(link);
                }
            } catch (IOException ex) {
                System.out.println("Failed to save race report: " + ex.getMessage());
            }
        });
    }

    /**
     * Copies one map entry's key fields and timestamp into a new record; getCheckpointForPlayer
     * builds the same record inline.
     */
    private static LatestCheckpointForPlayer checkpointReachedKeyModelToLatestCheckpointForPlayer(Map.Entry<CheckpointReachedKeyModel, Long> entry) {
        LatestCheckpointForPlayer data = new LatestCheckpointForPlayer();
        data.uuid = entry.getKey().player();
        data.name = entry.getKey().playerName();
        data.lap = entry.getKey().lap();
        data.checkpoint = entry.getKey().checkpoint();
        data.timestamp = entry.getValue();
        return data;
    }

    /**
     * Only answers in race state 0 with a local player. It walks ranks upward from just above the
     * player's own rank. Without onlyOnline, it returns the next rank straight away. With it,
     * offline players are skipped, judged by method_1562().method_2871 on their UUID. For example,
     * at rank 4 with rank 3 offline and rank 2 online, rank 2 is returned. Reaching rank 0 yields
     * empty, and so does a player with no record, since the loop then starts at -1.
     */
    public static Optional<LatestCheckpointForPlayer> getPlayerAhead(boolean onlyOnline) {
        if (class_310.method_1551().field_1724 == null) {
            return Optional.empty();
        }

        if (BodkinBoatsClient.RACE_STATE != 0) {
            return Optional.empty();
        }

        int position = BbRacingScoreboard.getPosition(class_310.method_1551().field_1724.method_5667());

        for (int i = position - 1; i >= 0; i--) {
            Optional<LatestCheckpointForPlayer> toRet = BbRacingScoreboard.getLatestCheckpointForPosition(i);

            if (!onlyOnline || toRet.isEmpty()) {
                return toRet;
            }

            boolean online = false;

            if (class_310.method_1551().method_1562() != null && class_310.method_1551().method_1562().method_2871(toRet.get().uuid) != null) {
                online = true;
            }

            if (online) {
                return toRet;
            }
        }

        return Optional.empty();
    }

    /**
     * Has the same guards as getPlayerAhead, then returns that UUID's latest record from the
     * sorted order.
     */
    public static Optional<LatestCheckpointForPlayer> getLatestCheckpointForPlayer(UUID playerUuid) {
        if (class_310.method_1551().field_1724 == null) {
            return Optional.empty();
        }

        if (BodkinBoatsClient.RACE_STATE != 0) {
            return Optional.empty();
        }

        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered) {
            if (checkpointReached.uuid.equals(playerUuid)) {
                return Optional.of(checkpointReached);
            }
        }

        return Optional.empty();
    }

    /**
     * Has no race-state or null-player guard; it relies on the assert inside the filter.
     */
    public static Optional<LatestCheckpointForPlayer> getLatestCheckpointForSelf() {
        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        return mostRecentCheckpointsOrdered.stream().filter(x -> {
            assert class_310.method_1551().field_1724 != null;
            return x.uuid.equals(class_310.method_1551().field_1724.method_5667());
        }).findFirst();
    }
}
