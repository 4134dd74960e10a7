/*
 * Keeps a client-side record of when each player reached each lap and checkpoint, and turns it
 * into race standings, time gaps and saved race reports. addCheckpointReached fills the shared
 * static map CHECKPOINTS_REACHED from server payloads. getMostRecentCheckpoints reduces that map
 * to the newest arrival per player name, and getLatestCheckpointForPlayerStream sorts those
 * arrivals into race order. The position lookups, renderScoreboard and the player-ahead queries
 * rebuild that ordering on every call, so they reflect the map as it is at that moment.
 * renderScoreboard writes its rows into RacingScoreboardClient's static state, saveRaceReport
 * writes the raw map to a JSON file through an executor, and clear resets both static fields.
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

public class BbRacingScoreboard
{
    /**
     * Key is player UUID, name, lap and checkpoint; the value is the timestamp from the payload.
     * Written by addCheckpointReached and read by every standings, gap and report method below.
     */
    public static Map<CheckpointReachedKeyModel, Long> CHECKPOINTS_REACHED = new HashMap<>();
    /**
     * Reset to 0 by clear and copied into the race report as goTimestamp.
     */
    public static long GO_TIMESTAMP = 0;


    /**
     * Picks, for each player name, the entry with the largest timestamp, whatever its lap or
     * checkpoint. Example: Alice at lap 1 checkpoint 2 with t=5000 and lap 1 checkpoint 3 with
     * t=7000 keeps the checkpoint 3 entry. Players are grouped by name, not UUID.
     */
    static Map<String, LatestCheckpointForPlayer> getMostRecentCheckpoints()
    {
        Map<String, LatestCheckpointForPlayer> toRet = new HashMap<>();

        for(var entry : CHECKPOINTS_REACHED.entrySet())
        {
            LatestCheckpointForPlayer data = checkpointReachedKeyModelToLatestCheckpointForPlayer(entry);

            if(!toRet.containsKey(entry.getKey().playerName()))
            {
                toRet.put(entry.getKey().playerName(), data);
            }
            else
            {
                LatestCheckpointForPlayer currentData = toRet.get(entry.getKey().playerName());

                // Strict comparison: on equal timestamps the entry met first in HashMap iteration
                // order is kept, and that order is unspecified.
                if(
                        currentData.timestamp < data.timestamp
                )
                {
                    toRet.put(entry.getKey().playerName(), data);
                }
            }
        }

        return toRet;
    }
    
    /**
     * Looks up one player's arrival at an exact lap and checkpoint, matched by name. If several
     * keys match, for example the same name under two UUIDs, findFirst over a HashMap does not fix
     * which one is returned.
     */
    public static Optional<LatestCheckpointForPlayer> getCheckpointForPlayer(String playerName, int lap, int checkpoint)
    {
        var found = CHECKPOINTS_REACHED.entrySet().stream().filter(
                x -> x.getKey().playerName().equals(playerName) &&
                        x.getKey().lap() == lap &&
                        x.getKey().checkpoint() == checkpoint
        ).findFirst();

        if(found.isEmpty())
        {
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
     * Compares lap, then checkpoint, then the earlier timestamp. If all three are equal the result
     * is true, so isAhead(a, a) is true. Example: a at lap 2 checkpoint 1 with t=9000 against b at
     * the same point with t=9500 gives true.
     */
    public static boolean isAhead(LatestCheckpointForPlayer a, LatestCheckpointForPlayer b)
    {
        if(a.lap > b.lap)
        {
            return true;
        }
        if(a.lap < b.lap)
        {
            return false;
        }
        
        if(a.checkpoint > b.checkpoint)
        {
            return true;
        }
        if(a.checkpoint < b.checkpoint)
        {
            return false;
        }
        
        return a.timestamp <= b.timestamp;
    }

    /**
     * Returns a 1-based position in the sorted standings, matched by UUID, or 0 if the player has
     * no entry.
     */
    public static int getPosition(UUID playerUuid)
    {
        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        int i = 0;
        for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered)
        {
            i += 1;
            if (checkpointReached.uuid.equals(playerUuid))
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Position is 1-based; 0, a negative number or a value past the last entry gives empty.
     */
    public static Optional<LatestCheckpointForPlayer> getLatestCheckpointForPosition(int position)
    {
        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        int i = 0;
        for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered)
        {
            i += 1;
            if (i == position)
            {
                return Optional.of(checkpointReached);
            }
        }

        return Optional.empty();
    }

    public static void renderScoreboard(class_332 context)
    {
        // RACE_STATE -1 or 7, or one of these three track names, draws nothing and leaves the
        // RacingScoreboardClient state untouched.
        if(
                BodkinBoatsClient.RACE_STATE == -1 ||
                BodkinBoatsClient.RACE_STATE == 7 ||
                Objects.equals(BodkinBoatsClient.TRACK_NAME, "Football") ||
                Objects.equals(BodkinBoatsClient.TRACK_NAME, "Slither") ||
                Objects.equals(BodkinBoatsClient.TRACK_NAME, "Package Delivery")
            )
        {
            return;
        }
        
        RacingScoreboardClient.currentTitle = true;
        RacingScoreboardClient.scoreboardTitle = class_2561.method_30163("Bodkin Boats");
        // With MAX_LAPS 3 this shows "3 laps". It is replaced below with "Lap: n / max" once the
        // chosen entry has a lap above 0.
        RacingScoreboardClient.trackName = class_2561.method_30163(BodkinBoatsClient.MAX_LAPS + (BodkinBoatsClient.MAX_LAPS == 1 ? " lap" : " laps"));
        RacingScoreboardClient.replaceSelfTime = false;
        RacingScoreboardClient.doTopThreeColors = true;
        RacingScoreboardClient.showPlayerNames = true;

        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        // The assert is only checked when assertions are enabled. With them off, a null player
        // makes the lambda throw NullPointerException, but only if the list has entries.
        Optional<LatestCheckpointForPlayer> mostRecentCheckpointForSelf = mostRecentCheckpointsOrdered.stream().filter(
                x ->
                {
                    assert class_310.method_1551().field_1724 != null;
                    return x.uuid.equals(class_310.method_1551().field_1724.method_5667());
                }
        ).findFirst();

        // If the local player has no entry, the leader's entry is used instead, so the lap counter
        // still shows the leader's lap.
        if(mostRecentCheckpointForSelf.isEmpty())
        {
            mostRecentCheckpointForSelf = mostRecentCheckpointsOrdered.stream().findFirst();
        }

        if(mostRecentCheckpointForSelf.isPresent())
        {
            if(mostRecentCheckpointForSelf.get().lap > 0)
            {
                // Math.min caps the shown lap. With MAX_LAPS 3, a finisher stored at lap 4 shows
                // "Lap: 3 / 3".
                RacingScoreboardClient.trackName = class_2561.method_30163("Lap: " + Math.min(mostRecentCheckpointForSelf.get().lap, BodkinBoatsClient.MAX_LAPS) + " / " + BodkinBoatsClient.MAX_LAPS);
            }
        }

        Optional<LatestCheckpointForPlayer> mostRecentCheckpointToCompareTo = Optional.empty();

        // While riding a boat, gaps are shown relative to the local player; otherwise relative to the leader
        if(
                class_310.method_1551().field_1724 instanceof class_746 clientPlayer &&
                clientPlayer.method_5854() instanceof class_1690
        )
        {
            // If the local player has no entry, this stays empty and every row's time is left
            // blank.
            mostRecentCheckpointToCompareTo = mostRecentCheckpointsOrdered.stream().filter(
                    x -> x.uuid.equals(class_310.method_1551().field_1724.method_5667())
            ).findFirst();
        }
        else
        {
            mostRecentCheckpointToCompareTo = mostRecentCheckpointsOrdered.stream().findFirst();
        }

        int i = 0;
        for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered)
        {
            i += 1;

            String playerName = checkpointReached.name.trim();

            RacingScoreboardEntry entry = new RacingScoreboardEntry();

            entry.current = true;
            entry.fastest = false;
            // Finishing stores a lap one past MAX_LAPS: with MAX_LAPS 3, lap 4 marks the row
            // finished.
            entry.finished = checkpointReached.lap >= BodkinBoatsClient.MAX_LAPS + 1;
            entry.position = i;
            entry.pits = 0;
            entry.team = class_2561.method_30163(" ");
            entry.time = class_2561.method_30163("");

            if (
                    (mostRecentCheckpointToCompareTo.isPresent())
            )
            {
                // No gap is shown on the reference player's own row, which is matched by name.
                // None is shown either while either side is still at lap 0.
                if(
                        mostRecentCheckpointToCompareTo.get().name.equals(checkpointReached.name) ||
                        checkpointReached.lap == 0 || mostRecentCheckpointToCompareTo.get().lap == 0
                )
                {
                    entry.time = class_2561.method_30163("");
                }
                else
                {
                    // If the reference is ahead, the row shows a green "+". The gap is the
                    // reference's time at the row's checkpoint minus the row's time there, taken
                    // as an absolute value, plus how long ago the reference passed that checkpoint
                    // relative to its latest arrival. Example: the reference passed lap 2
                    // checkpoint 3 at 10000 and its latest arrival was at 14000, and the row
                    // reached lap 2 checkpoint 3 at 12500. That gives 2500 + 4000 = 6500, shown as
                    // "+6.5".
                    boolean compareToIsAhead = isAhead(mostRecentCheckpointToCompareTo.get(), checkpointReached);

                    if(compareToIsAhead)
                    {
                        Optional<LatestCheckpointForPlayer> compareToCheckpoint = getCheckpointForPlayer(
                                mostRecentCheckpointToCompareTo.get().name,
                                checkpointReached.lap,
                                checkpointReached.checkpoint
                        );

                        if(compareToCheckpoint.isPresent())
                        {
                            long timeSinceCompareToWasAtCheckpoint = Math.abs(
                              compareToCheckpoint.get().timestamp - mostRecentCheckpointToCompareTo.get().timestamp
                            );


                            long timestampToUse = compareToCheckpoint.get().timestamp;

                            // The sum is divided by 1000 and printed with Double.toString, so 6500
                            // becomes "+6.5" and 7000 becomes "+7.0".
                            entry.time = class_2561.method_43470("+" + ((double) (Math.abs(timestampToUse - checkpointReached.timestamp) + timeSinceCompareToWasAtCheckpoint)) / 1000d)
                                    .method_27694(s -> s.method_10977(class_124.field_1060));
                        }
                        else
                        {
                            // Shown when the reference has no stored arrival at the row's lap and
                            // checkpoint.
                            entry.time = class_2561.method_30163("???");
                        }
                    }
                    else
                    {
                        // Here the row is strictly ahead of the reference, so it shows a red "-".
                        // The gap is the reference's latest timestamp minus the row's time at the
                        // reference's checkpoint, plus the row's time since that checkpoint.
                        // Example: the reference's latest is lap 2 checkpoint 1 at 20000, and the
                        // row passed there at 18000 with its latest at 23000. That gives 2000 +
                        // 5000 = 7000, shown as "-7.0".
                        Optional<LatestCheckpointForPlayer> compareFromCheckpoint = getCheckpointForPlayer(
                                checkpointReached.name,
                                mostRecentCheckpointToCompareTo.get().lap,
                                mostRecentCheckpointToCompareTo.get().checkpoint
                        );

                        if (compareFromCheckpoint.isPresent())
                        {
                            long timeSinceCompareFromWasAtCheckpoint = Math.abs(
                              compareFromCheckpoint.get().timestamp - checkpointReached.timestamp
                            );


                            long timestampToUse = compareFromCheckpoint.get().timestamp;

                            double diff = ((double) (Math.abs(mostRecentCheckpointToCompareTo.get().timestamp - timestampToUse) + timeSinceCompareFromWasAtCheckpoint)) / 1000d;
                            entry.time = class_2561.method_43470("-" + diff)
                                    .method_27694(s -> s.method_10977(class_124.field_1061));
                        }
                        else
                        {
                            entry.time = class_2561.method_30163("???");
                        }
                    }
                }
            }

            entry.targetX = context.method_51421();
            // Rows sit 12 units apart, and position 1 targets y = 24.
            entry.targetY = 12 + (i * 12);

            // A name that is already known keeps its previous x and y, so a row that changes
            // position starts from where it was. A new name starts 400 past the method_51421
            // value, at y 0.
            if(RacingScoreboardClient.racingScoreboardEntries.containsKey(playerName))
            {
                RacingScoreboardEntry existing = RacingScoreboardClient.racingScoreboardEntries.get(playerName);
                entry.x = existing.x;
                entry.y = existing.y;
            }
            else
            {
                entry.x = context.method_51421() + 400;
                entry.y = 0;
            }

            entry.player = class_2561.method_30163(playerName);

            // Entries are keyed by trimmed name and are never removed here, so rows from earlier
            // names stay in the map unless other code clears it.
            RacingScoreboardClient.racingScoreboardEntries.put(playerName, entry);
        }
    }

    @NotNull
    public static Stream<LatestCheckpointForPlayer> getLatestCheckpointForPlayerStream() {
        Map<String, LatestCheckpointForPlayer> mostRecentCheckpoints = getMostRecentCheckpoints();
        return mostRecentCheckpoints.values().stream().sorted((x, y) ->
        {
            if (x.lap > y.lap)
            {
                return -1;
            }
            else if (x.lap < y.lap)
            {
                return 1;
            }
            else
            {
                if (x.checkpoint > y.checkpoint)
                {
                    return -1;
                }
                else if (x.checkpoint < y.checkpoint)
                {
                    return 1;
                }
                else
                {
                    if (x.timestamp < y.timestamp) {
                        return -1;
                    }
                    else if (x.timestamp > y.timestamp)
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            }
        });
    }

    public static void addCheckpointReached(CheckpointReachedPayloadS2C payload)
    {
        // UUID.fromString throws IllegalArgumentException on a malformed string, and the map is
        // then left unchanged. A payload with the same key overwrites the stored timestamp.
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
     * Only the two statics are reset; RacingScoreboardClient's entries are left as they are.
     */
    public static void clear()
    {
        CHECKPOINTS_REACHED.clear();
        GO_TIMESTAMP = 0;
    }

    private static String generateRaceReportJson()
    {
        RaceReport raceReport = new RaceReport();

        raceReport.goTimestamp = GO_TIMESTAMP;
        raceReport.maxLaps = BodkinBoatsClient.MAX_LAPS;

        // Entries are sorted by timestamp, so both lists come out in time order. Lap 0 arrivals
        // fill the grid, and every other arrival goes into checkpoints.
        List<Map.Entry<CheckpointReachedKeyModel, Long>> checkpointsReachedSorted = CHECKPOINTS_REACHED.entrySet().stream()
                .sorted(Map.Entry.comparingByValue()).toList();

        for (var entry : checkpointsReachedSorted)
        {
            if (entry.getKey().lap() == 0)
            {
                PlayerNameAndUuid playerNameAndUuid = new PlayerNameAndUuid();
                playerNameAndUuid.name = entry.getKey().playerName();
                playerNameAndUuid.uuid = entry.getKey().player();

                raceReport.grid.add(playerNameAndUuid);
            }
            else
            {
                raceReport.checkpoints.add(
                        checkpointReachedKeyModelToLatestCheckpointForPlayer(entry)
                );
            }
        }

        Gson gson = new Gson();

        return gson.toJson(raceReport);
    }

    public static void saveRaceReport()
    {
        // Nothing is written when there is no data or the track is Football or Slither.
        if(CHECKPOINTS_REACHED.isEmpty())
        {
            return;
        }

        if (
                Objects.equals(BodkinBoatsClient.TRACK_NAME, "Football") ||
                Objects.equals(BodkinBoatsClient.TRACK_NAME, "Slither")
        )
        {
            return;
        }

        // The JSON is built on the calling thread before the hand-off, so a clear() right after
        // this does not change what gets saved.
        String report = generateRaceReportJson();

        File folder = new File(class_310.method_1551().field_1697, "race_reports");
        // The mkdir result is ignored. If the folder cannot be created, the PrintWriter
        // constructor throws FileNotFoundException, an IOException caught below.
        folder.mkdir();

        File file = new File(folder, class_156.method_44893() + ".json");

        // Writing and the chat messages run as a task on the executor from
        // class_156.method_27958(). The report text and the file path are fixed before the task is
        // submitted.
        class_156.method_27958().execute(() -> {
            try (PrintWriter out = new PrintWriter(file))
            {
                out.println(report);

                if (class_310.method_1551().field_1724 != null)
                {
                    class_310.method_1551().field_1724.method_43496(
                            class_2561.method_30163("Saved race report to:")
                    );

                    // The file name is sent as a chat line whose click event carries the absolute
                    // path, with action field_11746.
                    class_310.method_1551().field_1724.method_43496(
                            class_2561.method_43470(file.getName()).method_27692(class_124.field_1073)
                                    .method_27694(style -> style.method_10958(
                                            new class_2558(
                                                    class_2558.class_2559.field_11746,
                                                    file.getAbsolutePath()
                                            )
                                    ))
                    );
                }
            }
            catch (IOException ex)
            {
                // A failure only goes to standard output; no chat message is sent.
                System.out.println("Failed to save race report: " + ex.getMessage());
            }
        });
    }

    /**
     * Shared by getMostRecentCheckpoints and the race report, so both build the same object from a
     * map entry.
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

    public static Optional<LatestCheckpointForPlayer> getPlayerAhead(boolean onlyOnline)
    {
        // Works only while a local player exists and RACE_STATE is 0; otherwise it returns empty.
        if(
                (class_310.method_1551().field_1724 != null) &&
                        BodkinBoatsClient.RACE_STATE == 0
        )
        {
            int position = getPosition(class_310.method_1551().field_1724.method_5667());

            // Walks upward from the position just above the player. Example: at position 3 it
            // tries 2, then 1, then 0, which is empty and ends the search. A player with no entry
            // has position 0, so the loop starts at -1 and never runs. Each step sorts the
            // standings again.
            for(int i = position - 1; i >= 0; i--)
            {
                Optional<LatestCheckpointForPlayer> toRet = getLatestCheckpointForPosition(i);

                // Without onlyOnline, the first step returns at once: the entry directly above, or
                // empty.
                if((!onlyOnline) || toRet.isEmpty()) {
                    return toRet;
                }

                // Online here means method_1562() is non-null and its method_2871 lookup for the
                // UUID is non-null.
                boolean online = class_310.method_1551().method_1562() != null && class_310.method_1551().method_1562().method_2871(toRet.get().uuid) != null;

                if(online) {
                    return toRet;
                }
            }

            return Optional.empty();
        }
        else
        {
            return Optional.empty();
        }
    }

    public static Optional<LatestCheckpointForPlayer> getLatestCheckpointForPlayer(UUID playerUuid)
    {
        // This has the same guard as getPlayerAhead, so outside RACE_STATE 0 it returns empty even
        // for players with data.
        if(
            (class_310.method_1551().field_1724 != null) &&
            BodkinBoatsClient.RACE_STATE == 0
        )
        {
            List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

            for (LatestCheckpointForPlayer checkpointReached : mostRecentCheckpointsOrdered)
            {
                if (checkpointReached.uuid.equals(playerUuid))
                {
                    return Optional.of(checkpointReached);
                }
            }

            return Optional.empty();
        }
        else
        {
            return Optional.empty();
        }
    }

    /**
     * Unlike the two methods above, this has no RACE_STATE or null guard. The assert works as it
     * does in renderScoreboard.
     */
    public static Optional<LatestCheckpointForPlayer> getLatestCheckpointForSelf()
    {
        List<LatestCheckpointForPlayer> mostRecentCheckpointsOrdered = getLatestCheckpointForPlayerStream().toList();

        return mostRecentCheckpointsOrdered.stream().filter(
                x ->
                {
                    assert class_310.method_1551().field_1724 != null;
                    return x.uuid.equals(class_310.method_1551().field_1724.method_5667());
                }
        ).findFirst();
    }
}
