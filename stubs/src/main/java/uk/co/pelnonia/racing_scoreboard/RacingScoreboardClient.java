// Stand-in for the Racing Scoreboard mod's client: the scoreboard's static settings and rows; renderCustomScoreboard (RacingScoreboardClientMixin's target) draws them as text.
package uk.co.pelnonia.racing_scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class RacingScoreboardClient {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int[] TOP_THREE_COLORS = {0xFFFFD700, 0xFFC0C0C0, 0xFFCD7F32};

    public static boolean currentTitle = false;
    public static class_2561 scoreboardTitle = null;
    public static class_2561 trackName = null;
    public static boolean replaceSelfTime = false;
    public static boolean doTopThreeColors = false;
    public static boolean showPlayerNames = true;
    public static Map<String, RacingScoreboardEntry> racingScoreboardEntries = new HashMap<>();

    /**
     * Draws the title, the track name and one line a row (in position order, right-aligned at the
     * row's target). Rows are placed at their target at once.
     */
    public static void renderCustomScoreboard(class_332 context) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        int right = context.method_51421();

        if (currentTitle && scoreboardTitle != null) {
            drawRight(context, textRenderer, scoreboardTitle, right, 0, WHITE);
        }
        if (trackName != null) {
            drawRight(context, textRenderer, trackName, right, 12, WHITE);
        }

        List<RacingScoreboardEntry> rows = new ArrayList<>(racingScoreboardEntries.values());
        rows.sort(Comparator.comparingInt(entry -> entry.position));
        for (RacingScoreboardEntry entry : rows) {
            entry.x = entry.targetX;
            entry.y = entry.targetY;

            StringBuilder line = new StringBuilder().append(entry.position).append('.');
            if (showPlayerNames && entry.player != null) {
                line.append(' ').append(entry.player.getString());
            }
            if (entry.team != null && !entry.team.getString().isBlank()) {
                line.append(' ').append(entry.team.getString());
            }
            if (entry.time != null) {
                line.append(' ').append(entry.time.getString());
            }

            int color = doTopThreeColors && entry.position >= 1 && entry.position <= 3
                    ? TOP_THREE_COLORS[entry.position - 1]
                    : WHITE;
            drawRight(context, textRenderer, class_2561.method_43470(line.toString()), entry.x, entry.y, color);
        }
    }

    private static void drawRight(class_332 context, class_327 textRenderer, class_2561 text, int right, int y, int color) {
        context.method_27535(textRenderer, text, right - textRenderer.method_27525(text), y, color);
    }
}
