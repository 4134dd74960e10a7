/*
 * Fills the shared racing scoreboard with points from the world scoreboard objective named
 * "score", but only while RACE_STATE is 10 and the world and that objective exist. Each score
 * holder becomes a row ranked by score, highest first. Rows reuse the placement scheme of
 * BbRacingScoreboard: keyed by trimmed name, keeping the previous x and y for known names.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_332;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardClient;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardEntry;

public class BbSlitherScoreboard
{
    public static void renderScoreboard(class_332 context)
    {
        if(BodkinBoatsClient.RACE_STATE != 10)
        {
            return;
        }

        class_310 client = class_310.method_1551();

        if(client.field_1687 == null)
        {
            return;
        }

        class_269 scoreboard = client.field_1687.method_8428();

        class_266 objective = scoreboard.method_1170("score");

        if(objective == null)
        {
            return;
        }

        RacingScoreboardClient.currentTitle = true;
        RacingScoreboardClient.scoreboardTitle = class_2561.method_30163("Slither");
        RacingScoreboardClient.trackName = class_2561.method_30163("Bodkin Boats");
        RacingScoreboardClient.replaceSelfTime = false;
        RacingScoreboardClient.doTopThreeColors = true;
        RacingScoreboardClient.showPlayerNames = true;

        // Each holder is reduced to its comp_2127 and comp_2128 values. The reversed comparator
        // puts the highest score in position 1.
        List<ScoreEntry> sortedScores = scoreboard.method_1184(objective).stream().map(
                scoreHolder -> new ScoreEntry(
                        scoreHolder.comp_2127(),
                        scoreHolder.comp_2128()
                )
        ).sorted(Comparator.comparingInt(ScoreEntry::score).reversed()).toList();

        int i = 0;
        for(ScoreEntry scoreEntry: sortedScores)
        {
            i += 1;

            String playerName = scoreEntry.owner().trim();

            RacingScoreboardEntry entry = new RacingScoreboardEntry();

            entry.current = true;
            entry.fastest = false;
            entry.finished = false;
            entry.position = i;
            entry.pits = 0;
            entry.team = class_2561.method_30163(" ");
            // The time column holds the raw score. Example: 12 points shows "12".
            entry.time = class_2561.method_30163(String.valueOf(scoreEntry.score()));

            entry.targetX = context.method_51421();
            // Rows are 12 units apart, and position 1 targets y = 24.
            entry.targetY = 12 + (i * 12);

            // A known name keeps its last x and y. A new name starts 400 past the method_51421
            // value, at y 0.
            if (RacingScoreboardClient.racingScoreboardEntries.containsKey(playerName))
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

            RacingScoreboardClient.racingScoreboardEntries.put(playerName, entry);
        }
    }

    /**
     * Holds only the owner name and score, so the stream can sort on score.
     */
    private record ScoreEntry(String owner, int score)
    {}
}
