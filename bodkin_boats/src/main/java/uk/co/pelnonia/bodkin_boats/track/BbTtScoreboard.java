/*
 * Records the local player's own checkpoint times and shows them as one scoreboard row per lap.
 * onCheckpoint stores clock times from NtpTimeSync.getTrueTime in timestamps, indexed by lap and
 * then checkpoint. renderScoreboard runs only in race states -1 or 7 while the player rides a
 * class_1690. It makes one pass to find the best and worst completed lap times and a second pass
 * to write "plt-" entries with times and colours. clear empties the stored times.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1690;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardClient;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardEntry;

public class BbTtScoreboard {
    /**
     * The outer index is the lap and the inner index is the checkpoint. Skipped indices hold the
     * time of the call that padded them.
     */
    public static List<List<Long>> timestamps = new ArrayList<>();

    public static void renderScoreboard(class_332 context) {
        if (!(BodkinBoatsClient.RACE_STATE == -1 || BodkinBoatsClient.RACE_STATE == 7)) {
            return;
        }

        if (
                !(class_310.method_1551().field_1724 instanceof class_746 playerEntity) ||
                !(playerEntity.method_5854() instanceof class_1690)
        ) {
            return;
        }

        RacingScoreboardClient.currentTitle = true;
        RacingScoreboardClient.scoreboardTitle = class_2561.method_30163("Bodkin Boats");
        RacingScoreboardClient.trackName = Objects.equals(BodkinBoatsClient.TRACK_NAME, "") ? class_2561.method_30163("Lap times") : class_2561.method_30163(BodkinBoatsClient.TRACK_NAME);
        RacingScoreboardClient.replaceSelfTime = false;
        RacingScoreboardClient.doTopThreeColors = false;
        RacingScoreboardClient.showPlayerNames = false;

        long now = NtpTimeSync.getTrueTime();

        // These start at the extremes so that, with no completed lap, no row matches best or
        // worst.
        long bestLapMills = Long.MAX_VALUE;
        long worstLapMills = Long.MIN_VALUE;
        // Outside state 7, lap 0 is skipped. A lap is complete once the next lap exists (a lap left
        // empty by the padding in onCheckpoint never is), and its time runs from its first stamp to
        // the next lap's first stamp, e.g. 72345 - 10000 = 62345 ms.
        for (int lap = timestamps.size() - 1; lap > (BodkinBoatsClient.RACE_STATE == 7 ? -1 : 0); lap--) {
            boolean fullLap = timestamps.size() >= lap + 2 && !timestamps.get(lap).isEmpty();

            if (BodkinBoatsClient.RACE_STATE == 7) {
                // In state 7 a lap is complete once it holds more stamps than there are
                // checkpoints, for example 4 stamps with 3 checkpoints. Its time then runs from
                // its first stamp to its last, and lap 0 is included.
                fullLap = timestamps.get(lap).size() > ClientCheckpointTracker.CHECKPOINTS.size();
            }

            if (!fullLap) {
                continue;
            }

            long lapMills;
            if (BodkinBoatsClient.RACE_STATE == 7) {
                lapMills = timestamps.get(lap).getLast() - timestamps.get(lap).getFirst();
            }
            else {
                lapMills = timestamps.get(lap+1).getFirst() - timestamps.get(lap).getFirst();
            }

            if (lapMills < bestLapMills) {
                bestLapMills = lapMills;
            }
            if (lapMills > worstLapMills) {
                worstLapMills = lapMills;
            }
        }

        for (int lap = timestamps.size() - 1; lap > (BodkinBoatsClient.RACE_STATE == 7 ? -1 : 0); lap--) {
            boolean fullLap = timestamps.size() >= lap + 2 && !timestamps.get(lap).isEmpty();

            if (BodkinBoatsClient.RACE_STATE == 7) {
                fullLap = timestamps.get(lap).size() > ClientCheckpointTracker.CHECKPOINTS.size();
            }

            RacingScoreboardEntry entry = new RacingScoreboardEntry();
            entry.current = true;
            entry.fastest = false;
            entry.finished = false;
            // The lap index doubles as the position.
            entry.position = lap;
            entry.pits = 0;

            entry.team = class_2561.method_30163("");
            entry.time = class_2561.method_30163("???");

            long lapMills = 0L;
            if (fullLap) {
                if (BodkinBoatsClient.RACE_STATE == 7) {
                    lapMills = timestamps.get(lap).getLast() - timestamps.get(lap).getFirst();
                }
                else {
                    lapMills = timestamps.get(lap+1).getFirst() - timestamps.get(lap).getFirst();
                }
            }
            else if (!timestamps.get(lap).isEmpty()) {
                if (BodkinBoatsClient.RACE_STATE == 7) {
                    if (!timestamps.get(lap).isEmpty()) {
                        lapMills = now - timestamps.get(lap).getFirst();
                    }
                    else {
                        lapMills = 0L;
                    }
                }
                else {
                    lapMills = now - timestamps.get(lap).getFirst();
                }
            }

            // For example, 62345 ms gives 1 minute, 2 seconds and 345 ms, shown as "01:02.345".
            long minutes = lapMills / 60000;
            long seconds = (lapMills % 60000) / 1000;
            long millis = lapMills % 1000;

            int color = 0xFFFFFF;

            // Running laps are white and completed laps yellow, recoloured green if best or red if
            // worst. With a single completed lap, best and worst are equal and green wins.
            if (fullLap) {
                color = 0xFFFF00;

                if (lapMills == bestLapMills) {
                    color = 0x00FF00;
                }
                else if (lapMills == worstLapMills) {
                    color = 0xFF0000;
                }
            }

            entry.time = class_2561.method_30163(String.format("%02d:%02d.%03d", minutes, seconds, millis)).method_27661().method_54663(color);

            entry.targetX = context.method_51421();
            // The newest lap is drawn at the top. Outside state 7, with 4 lap lists, lap 3 targets
            // y 24 and lap 1 targets y 48. State 7 subtracts one more row because lap 0 is shown.
            entry.targetY = 12 + (timestamps.size() - lap - (BodkinBoatsClient.RACE_STATE == 7 ? 1 : 0)) * 12;

            // An existing entry keeps its x and y; a new one starts 400 beyond the width at its
            // target row.
            if (RacingScoreboardClient.racingScoreboardEntries.containsKey("plt-" + lap)) {
                RacingScoreboardEntry existing = RacingScoreboardClient.racingScoreboardEntries.get("plt-" + lap);
                entry.x = existing.x;
                entry.y = existing.y;
            }
            else {
                entry.x = context.method_51421() + 400;
                entry.y = entry.targetY;
            }

            entry.player = class_2561.method_30163("");

            RacingScoreboardClient.racingScoreboardEntries.put("plt-" + lap, entry);
        }

        // Off-screen placeholder entry
        RacingScoreboardEntry entry = new RacingScoreboardEntry();
        entry.current = true;
        entry.fastest = false;
        entry.finished = false;
        entry.position = 9999;
        entry.pits = 0;
        entry.team = class_2561.method_30163("");
        entry.time = class_2561.method_30163("00:00:000");
        entry.player = class_2561.method_30163("");
        entry.y = -1000;
        RacingScoreboardClient.racingScoreboardEntries.put("plt", entry);
    }

    /**
     * Pads both lists so the lap and checkpoint indices exist, giving any skipped checkpoints the
     * current time. A checkpoint already stamped is left alone, so its first pass wins. For
     * example, onCheckpoint(2, 1) on an empty list gives [[], [t, t, t]].
     */
    public static void onCheckpoint(int checkpoint, int lap) {
        while (timestamps.size() <= lap) {
            timestamps.add(new ArrayList<>());
        }
        while (timestamps.get(lap).size() <= checkpoint) {
            timestamps.get(lap).add(NtpTimeSync.getTrueTime());
        }
    }

    /**
     * Only the stored times are cleared; "plt-" entries stay in RacingScoreboardClient.
     */
    public static void clear() {
        timestamps.clear();
    }
}
