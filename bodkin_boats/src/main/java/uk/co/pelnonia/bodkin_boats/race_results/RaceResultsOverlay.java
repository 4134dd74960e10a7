/*
 * Fetches a season's race results and standings over HTTP into two shared static lists, then draws
 * them as an animated client overlay, one step per render call. fetchRaceResults fills PLAYERS and
 * SEASON_STANDINGS, parks every row far to the left, and resets the phase. render then walks
 * RaceResultsPhase: the player rows slide in 5 units per call and hold until TIMER's summed tick
 * deltas pass 500. They then slide out to the right, and the standings repeat the same pattern.
 * renderPlate draws each cell as a textured plate with its label centred.
 */
package uk.co.pelnonia.bodkin_boats.race_results;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class RaceResultsOverlay {

    /**
     * fetchRaceResults replaces these lists, and render reads them and moves each row's x. render
     * also swaps in empty lists when the sequence ends.
     */
    public static List<RaceResultPlayerObject> PLAYERS = null;
    public static List<SeasonStandingObject> SEASON_STANDINGS = null;

    /**
     * Sum of tick deltas since the last phase change. It is compared with holdTime during the hold
     * phases and reset to 0 on each transition.
     */
    private static float TIMER = 0f;
    /**
     * fetchRaceResults sets this to PAYERS_IN, and render advances it.
     */
    protected static RaceResultsPhase PHASE = RaceResultsPhase.PAYERS_IN;

    private static final class_2960 GUI_SCORE_PLATE_TITLE_TEXTURE = class_2960.method_60655("racing_scoreboard", "textures/gui/score_plate_title.png");
    private static final class_2960 GUI_SCORE_PLATE_TEXTURE = class_2960.method_60655("racing_scoreboard", "textures/gui/score_plate.png");

    public static void render(class_332 context, class_9779 tickDeltaManager, class_746 player)
    {
        // If either list is empty, nothing is drawn. This includes the state after the sequence
        // finishes and both lists have been replaced with empty ones.
        if(PLAYERS == null || PLAYERS.isEmpty() || SEASON_STANDINGS == null || SEASON_STANDINGS.isEmpty())
        {
            return;
        }

        int holdTime = 500;

        class_310.method_1551();

        // TIMER grows by this value on each call, so a hold lasts until these values sum past 500,
        // however many calls that takes.
        float tickDelta = tickDeltaManager.method_60637(true);

        TIMER += tickDelta;

        context.method_51448().method_22903();
        context.method_51448().method_46416(context.method_51421() / 2f, 12f, 0); // top center

        if(PHASE == RaceResultsPhase.PAYERS_IN || PHASE == RaceResultsPhase.PLAYERS_HOLD || PHASE == RaceResultsPhase.PLAYERS_OUT)
        {
            final int PLATE_WIDTH = 100;
            final int TOTAL_WIDTH = PLATE_WIDTH * 5;

            // The title row tracks the first row but is capped at 0 by Math.min. With that row at
            // x = -1500 the title sits at -1395, and it reaches 0 once the row is at -105 or
            // further right.
            int titleX = Math.min(PLAYERS.getFirst().x + 100 + 5, 0);

            if(PHASE == RaceResultsPhase.PLAYERS_OUT)
            {
                // While sliding out, the title stays 5 to the right of the first row instead of
                // being capped.
                titleX = PLAYERS.getFirst().x + 5;
            }

            // There are five 100-wide columns starting at titleX - 250, so the 500-wide block is
            // centred on titleX.
            renderPlate(context, titleX - TOTAL_WIDTH / 2, 0, PLATE_WIDTH, "Name", 0xFFFF00, GUI_SCORE_PLATE_TITLE_TEXTURE);
            renderPlate(context, titleX - TOTAL_WIDTH / 2 + PLATE_WIDTH, 0, PLATE_WIDTH, "Grid Pos", 0xFFFF00, GUI_SCORE_PLATE_TITLE_TEXTURE);
            renderPlate(context, titleX - TOTAL_WIDTH / 2 + PLATE_WIDTH * 2, 0, PLATE_WIDTH, "Finish Pos", 0xFFFF00, GUI_SCORE_PLATE_TITLE_TEXTURE);
            renderPlate(context, titleX - TOTAL_WIDTH / 2 + PLATE_WIDTH * 3, 0, PLATE_WIDTH, "Points", 0xFFFF00, GUI_SCORE_PLATE_TITLE_TEXTURE);
            renderPlate(context, titleX - TOTAL_WIDTH / 2 + PLATE_WIDTH * 4, 0, PLATE_WIDTH, "Fastest Lap", 0xFFFF00, GUI_SCORE_PLATE_TITLE_TEXTURE);

            boolean allIn = true;
            for(RaceResultPlayerObject raceResultPlayerObject : PLAYERS)
            {
                if(PHASE == RaceResultsPhase.PAYERS_IN)
                {
                    // A row steps 5 per call while at -5 or below, then snaps to 0; for example,
                    // -5 steps to 0 and stays there. allIn stays true only if no row moved on this
                    // call.
                    if(raceResultPlayerObject.x <= 0 + -5)
                    {
                        raceResultPlayerObject.x += 5;
                        allIn = false;
                    }
                    else
                    {
                        raceResultPlayerObject.x = 0;
                    }
                }
                else
                {
                    if(PHASE == RaceResultsPhase.PLAYERS_OUT)
                    {
                        // Rows leave together from 0 and need 301 calls to reach 1505. The next
                        // call resets them to 1500 without clearing allIn, and that ends the
                        // phase.
                        if(raceResultPlayerObject.x <= 0 + 1500)
                        {
                            raceResultPlayerObject.x += 5;
                            allIn = false;
                        }
                        else
                        {
                            raceResultPlayerObject.x = 0 + 1500;
                        }
                    }
                }

                // y is 12 + 12 times the row index, set by the fetch, so rows stack directly under
                // the 12-high title row.
                renderPlate(context, raceResultPlayerObject.x - TOTAL_WIDTH / 2, raceResultPlayerObject.y, PLATE_WIDTH, raceResultPlayerObject.name, 0xFFFFFF, GUI_SCORE_PLATE_TEXTURE);
                renderPlate(context, raceResultPlayerObject.x - TOTAL_WIDTH / 2 + PLATE_WIDTH, raceResultPlayerObject.y, PLATE_WIDTH, raceResultPlayerObject.gridPosition, 0xFFFFFF, GUI_SCORE_PLATE_TEXTURE);
                renderPlate(context, raceResultPlayerObject.x - TOTAL_WIDTH / 2 + PLATE_WIDTH * 2, raceResultPlayerObject.y, PLATE_WIDTH, raceResultPlayerObject.finishPosition, 0xFFFFFF, GUI_SCORE_PLATE_TEXTURE);
                renderPlate(context, raceResultPlayerObject.x - TOTAL_WIDTH / 2 + PLATE_WIDTH * 3, raceResultPlayerObject.y, PLATE_WIDTH, raceResultPlayerObject.points, 0xFFFFFF, GUI_SCORE_PLATE_TEXTURE);
                renderPlate(context, raceResultPlayerObject.x - TOTAL_WIDTH / 2 + PLATE_WIDTH * 4, raceResultPlayerObject.y, PLATE_WIDTH, raceResultPlayerObject.fastestLap, 0xFFFFFF, GUI_SCORE_PLATE_TEXTURE);
            }

            // Transitions are checked after drawing, so the call that finishes a slide still draws
            // every row. Each transition zeroes TIMER.
            if(PHASE == RaceResultsPhase.PAYERS_IN && allIn)
            {
                PHASE = RaceResultsPhase.PLAYERS_HOLD;
                TIMER = 0;
            }
            else
            {
                if(PHASE == RaceResultsPhase.PLAYERS_HOLD && TIMER > holdTime)
                {
                    PHASE = RaceResultsPhase.PLAYERS_OUT;
                    TIMER = 0;
                }
                else
                {
                    // Once every row has passed 1500, as traced above, the standings start.
                    if(PHASE == RaceResultsPhase.PLAYERS_OUT && allIn)
                    {
                        PHASE = RaceResultsPhase.STANDINGS_IN;
                        TIMER = 0;
                    }
                }
            }
        }
        // This is a separate if rather than an else, so the call that switches to STANDINGS_IN
        // also draws the first standings step.
        if(PHASE == RaceResultsPhase.STANDINGS_IN || PHASE == RaceResultsPhase.STANDINGS_HOLD || PHASE == RaceResultsPhase.STANDINGS_OUT)
        {
            // There are two 120-wide columns, making a 240-wide block centred on titleX. The title
            // and slide logic mirror the player section.
            final int PLATE_WIDTH = 120;
            final int TOTAL_WIDTH = PLATE_WIDTH * 2;

            int titleX = Math.min(SEASON_STANDINGS.getFirst().x + 100 + 5, 0);

            if(PHASE == RaceResultsPhase.STANDINGS_OUT)
            {
                titleX = SEASON_STANDINGS.getFirst().x + 5;
            }

            renderPlate(context, titleX - TOTAL_WIDTH / 2, 0, PLATE_WIDTH, "Name", 0xFFFF00, GUI_SCORE_PLATE_TITLE_TEXTURE);
            renderPlate(context, titleX - TOTAL_WIDTH / 2 + PLATE_WIDTH, 0, PLATE_WIDTH, "Points", 0xFFFF00, GUI_SCORE_PLATE_TITLE_TEXTURE);

            boolean allIn = true;
            for(SeasonStandingObject seasonStandingObject : SEASON_STANDINGS)
            {
                if(PHASE == RaceResultsPhase.STANDINGS_IN)
                {
                    if(seasonStandingObject.x <= 0 + -5)
                    {
                        seasonStandingObject.x += 5;
                        allIn = false;
                    }
                    else
                    {
                        seasonStandingObject.x = 0;
                    }
                }
                else
                {
                    if(PHASE == RaceResultsPhase.STANDINGS_OUT)
                    {
                        if(seasonStandingObject.x <= 0 + 1500)
                        {
                            seasonStandingObject.x += 5;
                            allIn = false;
                        }
                        else
                        {
                            seasonStandingObject.x = 0 + 1500;
                        }
                    }
                }

                renderPlate(context, seasonStandingObject.x - TOTAL_WIDTH / 2, seasonStandingObject.y, PLATE_WIDTH, seasonStandingObject.name, 0xFFFFFF, GUI_SCORE_PLATE_TEXTURE);
                renderPlate(context, seasonStandingObject.x - TOTAL_WIDTH / 2 + PLATE_WIDTH, seasonStandingObject.y, PLATE_WIDTH, seasonStandingObject.points, 0xFFFFFF, GUI_SCORE_PLATE_TEXTURE);
            }

            if(PHASE == RaceResultsPhase.STANDINGS_IN && allIn)
            {
                PHASE = RaceResultsPhase.STANDINGS_HOLD;
                TIMER = 0;
            }
            else
            {
                if(PHASE == RaceResultsPhase.STANDINGS_HOLD && TIMER > holdTime)
                {
                    PHASE = RaceResultsPhase.STANDINGS_OUT;
                    TIMER = 0;
                }
                else
                {
                    if(PHASE == RaceResultsPhase.STANDINGS_OUT && allIn)
                    {
                        // After the standings leave, the phase returns to PLAYERS_OUT and both
                        // lists are emptied. The check at the top of render then stops all drawing
                        // until fetchRaceResults runs again.
                        PHASE = RaceResultsPhase.PLAYERS_OUT;
                        TIMER = 0;

                        PLAYERS = new ArrayList<>();
                        SEASON_STANDINGS = new ArrayList<>();
                    }
                }
            }
        }

        context.method_51448().method_22909();

        if(PHASE == RaceResultsPhase.PLAYERS_HOLD || PHASE == RaceResultsPhase.STANDINGS_HOLD)
        {
            context.method_51448().method_22903();

            // progress bar across the top showing how long the hold phase has left
            final float width = TIMER / holdTime * context.method_51421();

            // The bar's width is TIMER / 500 of the screen width, so at TIMER 250 it covers half.
            // It is drawn only in the two hold phases.
            context.method_51737(0, 0, (int)width, 2, 0, 0xFFFFFF00);

            context.method_51448().method_22909();
        }

    }

    /**
     * Draws one width × 12 cell at (x, y): first the texture, then textStr 2 below the top. The
     * text's x is half the width minus half of method_27525's value for the text. For example, a
     * 100-wide plate and a value of 40 start the text at 30.
     */
    private static void renderPlate(class_332 context, int x, int y, int width, String textStr, int color, class_2960 texture)
    {
        class_310 client = class_310.method_1551();

        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);

        RenderSystem.enableBlend();
        context.method_25290(texture, 0, 0, 0.0F, 0.0F, width, 12, width, 12);
        class_2561 text = class_2561.method_30163(textStr);
        context.method_51439(client.field_1772, text, width / 2 - client.field_1772.method_27525(text) / 2, 2, color, true);
        context.method_51448().method_22909();
    }

    /**
     * Runs two blocking GET requests in turn, race results then season standings, and only then
     * resets TIMER and PHASE. Any exception, including a missing JSON field, is rethrown as a
     * RuntimeException, which skips the remaining request and the reset. A non-200 response only
     * prints the code and leaves that list unchanged.
     */
    public static void fetchRaceResults(String season, String race)
    {
        try
        {
            // The base comes from the bodkin.web system property, with a default. Season and race
            // are UTF-8 URL-encoded, and a null argument becomes the text "null" through
            // String.valueOf.
            String urlString = System.getProperty("bodkin.web", "https://files.boatracing.example") + "/bodkinBoats/get_race.php?season="
                    + URLEncoder.encode(String.valueOf(season), StandardCharsets.UTF_8)
                    + "&race=" + URLEncoder.encode(String.valueOf(race), StandardCharsets.UTF_8);

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The finally disconnects even when parsing throws.
            try
            {
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "application/json");

                int responseCode = conn.getResponseCode();

                if(responseCode == 200)
                {
                    JsonParser jp = new JsonParser(); //from gson
                    JsonElement root;
                    try(InputStreamReader reader = new InputStreamReader(conn.getInputStream()))
                    {
                        root = jp.parse(reader); //Convert the input stream to a json element
                    }
                    JsonObject rootObj = root.getAsJsonObject();

                    //list of players
                    JsonArray playersJson = rootObj.get("players").getAsJsonArray();

                    PLAYERS = new ArrayList<>();

                    for(int i = 0; i < playersJson.size(); i++)
                    {
                        RaceResultPlayerObject playerObject = new RaceResultPlayerObject();

                        playerObject.name = playersJson.get(i).getAsJsonObject().get("name").getAsString();
                        playerObject.gridPosition = playersJson.get(i).getAsJsonObject().get("gridPosition").getAsString();
                        // Finish position and fastest lap come from the finishPositionStr and
                        // fastestLapStr fields. Every field is read as a string, and a missing
                        // field throws.
                        playerObject.finishPosition = playersJson.get(i).getAsJsonObject().get("finishPositionStr").getAsString();
                        playerObject.points = playersJson.get(i).getAsJsonObject().get("points").getAsString();
                        playerObject.fastestLap = playersJson.get(i).getAsJsonObject().get("fastestLapStr").getAsString();

                        PLAYERS.add(playerObject);
                    }

                    // Numeric finish positions come first in ascending order. Non-numeric ones map
                    // to 999 and go last, keeping their response order because List.sort is
                    // stable.
                    PLAYERS.sort(Comparator.comparing(RaceResultPlayerObject::getFinishPositionForSorting));

                    for(int i = 0; i < PLAYERS.size(); i++)
                    {
                        // Row i starts at x = -1500 - 100i, so row 0 arrives first and row 2
                        // starts 200 further left.
                        PLAYERS.get(i).x = -1500 - (i * 100);
                        PLAYERS.get(i).y = (12 + (i * 12));
                    }
                }
                else
                {
                    System.out.println("Failed to get JSON. Response Code: " + responseCode);
                }
            }
            finally
            {
                conn.disconnect();
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }

        try
        {
            // Only the season is sent, plus full_json=1; no race parameter is included.
            String urlString = System.getProperty("bodkin.web", "https://files.boatracing.example") + "/bodkinBoats/get_season_standings.php?season="
                    + URLEncoder.encode(String.valueOf(season), StandardCharsets.UTF_8) + "&full_json=1";

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();

            if(responseCode == 200)
            {
                JsonParser jp = new JsonParser();
                JsonElement root = jp.parse(new InputStreamReader(conn.getInputStream()));
                JsonObject rootobj = root.getAsJsonObject();

                JsonArray seasonStandingsJson = rootobj.get("standings").getAsJsonArray();

                SEASON_STANDINGS = new ArrayList<>();

                for(int i = 0; i < seasonStandingsJson.size(); i++)
                {
                    SeasonStandingObject seasonStandingObject = new SeasonStandingObject();

                    seasonStandingObject.name = seasonStandingsJson.get(i).getAsJsonObject().get("name").getAsString();

                    seasonStandingObject.points = seasonStandingsJson.get(i).getAsJsonObject().get("points").getAsString();

                    SEASON_STANDINGS.add(seasonStandingObject);
                }

                // Sorts by 1000 minus points, so the highest total is first and non-numeric points
                // map to 999.
                SEASON_STANDINGS.sort(Comparator.comparing(SeasonStandingObject::getPointsForSorting));

                for(int i = 0; i < SEASON_STANDINGS.size(); i++)
                {
                    // Uses the same staggered start positions and row spacing as the player rows.
                    SEASON_STANDINGS.get(i).x = -1500 - (i * 100);
                    SEASON_STANDINGS.get(i).y = (12 + (i * 12));
                }
            }
            else {
                System.out.println("Failed to get JSON. Response Code: " + responseCode);
            }

            conn.disconnect();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }

        // Reached only when neither block threw. It restarts the sequence even if a response was
        // non-200 and that list kept its older contents.
        TIMER = 0;
        PHASE = RaceResultsPhase.PAYERS_IN;
    }
}
