/*
 * Shows a league web page as the menu, drawn over a tilted gradient and a spinning trophy item,
 * with looping menu music, and reads commands from the page's URL. The init override builds the
 * page URL and sets transparency before the superclass creates the browser. Each draw call paints
 * the gradient, the trophy and then the browser page at increasing depths. It then starts or stops
 * the music depending on whether the page URL contains "how_to_update". When the URL carries
 * "?operation=" and shares the menu page's scheme, host and port, the query is parsed, the browser
 * is sent back to the menu page, and the named operation is run.
 */
package uk.co.pelnonia.bodkin_boats.title_screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_412;
import net.minecraft.class_429;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7833;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;

@Environment(EnvType.CLIENT)
public class BbTitleScreen extends BrowserScreen {


    /**
     * Null means no music from this screen is playing; the draw override and the removal override
     * both reset it to null, which lets the draw check start music again.
     */
    class_1109 musicSoundInstance = null;

    public BbTitleScreen(){
        super(class_2561.method_43471("narrator.screen.bb_title"));
    }

    @Override
    public void method_25426() {
        // Must be set before the superclass init, because that call creates the browser with this
        // URL; the query carries the mod version and the name from the client's session.
        this.initialPageUrl = "https://league.example/bodkin-boats-league/in_game/main_menu.php?version=" + BodkinBoats.MOD_VERSION + "&username=" + class_310.method_1551().method_1548().method_1676();
        // Also read only when the browser is first created, so it has to be set before the
        // superclass init.
        this.transparentBackground = true;
        super.method_25426();

        BodkinBoatsClient.clearTrack();
    }

    /**
     * Angle in degrees, raised by 0.25 on each draw call and never wrapped, so the speed follows
     * the frame rate: at 60 frames a second a full turn takes 1440 frames, or 24 seconds.
     */
    double trophyRotation = 0;

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        trophyRotation += 0.25F;

        context.method_51448().method_22903();

        // The gradient is drawn at twice and 1.5 times the larger side, then rotated by -45
        // degrees and shifted left by that side, so the tilted band still covers every corner; for
        // a 480 by 270 screen it is 960 by 720, shifted by -480.
        int bgSize = Math.max(field_22789, field_22790);

        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-45));

        context.method_51448().method_46416(-bgSize, 0, 0);

        context.method_25296(
            0,
            0,
            bgSize * 2,
            (int) (bgSize * 1.5F),
            0xFFE6DE21,
            0xFF460FF0
        );

        // Closes the transform block opened above, so the rotation and shift affect only the
        // gradient.
        context.method_51448().method_22909();

        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();

        context.method_51448().method_22903();
        // The trophy pivot sits one fifth across and halfway down, at depth 500, between the
        // gradient and the browser page drawn at 1000.
        context.method_51448().method_46416(field_22789 / 5F, field_22790/2F, 500);
        // The scale is 6 percent of the smaller side, e.g. 16.2 for a 480 by 270 screen, so the
        // trophy grows with the window.
        float scale = Math.min(field_22789, field_22790) * 0.06F;
        context.method_51448().method_22905(scale, scale, scale);
        context.method_51448().method_22907(class_7833.field_40716.rotationDegrees((float)trophyRotation));
        context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(20));
        context.method_51429(
                new class_1799(BodkinBoatItems.TROPHY),
                -8,
                -8,
                0,
                -150
        );
        context.method_51448().method_22909();

        context.method_51448().method_22903();
        // The browser quad uses the current transform, so this shift places the page at depth
        // 1000, in front of the trophy.
        context.method_51448().method_46416(0, 0, 1000);
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_51448().method_22909();

        // This is checked on every draw call. Music starts when none is playing and either there
        // is no browser or its URL does not name the update page.
        if(musicSoundInstance == null && (getBrowser() == null || !getBrowser().getURL().contains("how_to_update"))){
            musicSoundInstance = new class_1109(
                    BodkinBoats.MAIN_MENU_MUSIC.method_14833(),
                    class_3419.field_15247,
                    1,
                    1,
                    class_1113.method_43221(),
                    true,
                    0,
                    class_1113.class_1114.field_5476,
                    0,
                    0,
                    0,
                    true
            );
            class_310.method_1551().method_1483().method_4873(musicSoundInstance);
        }

        if(getBrowser() != null) {
            // Clearing the field after stopping lets the check above start the music again once
            // the browser leaves the update page.
            if (musicSoundInstance != null && getBrowser().getURL().contains("how_to_update")) {
                class_310.method_1551().method_1483().method_4881();
                musicSoundInstance = null;
            }

            // The test needs "operation" to be the first query parameter:
            // "main_menu.php?operation=quit" matches, but "main_menu.php?version=1&operation=quit"
            // does not.
            if(getBrowser().getURL().contains("?operation=")){
                try {
                    URI currentUri = new URI(getBrowser().getURL());
                    // Only pages with the same scheme, host and port as the menu URL can run
                    // operations; any other page ends the draw call here.
                    if (!hasMenuOrigin(currentUri)) {
                        return;
                    }

                    // A parameter name that appears twice makes Collectors.toMap throw
                    // IllegalStateException.
                    Map<String, String> params = URLEncodedUtils.parse(currentUri, StandardCharsets.UTF_8)
                            .stream()
                            .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));

                    // Loading the menu page again before the switch moves the browser off the
                    // operation URL, so later frames do not keep matching it.
                    getBrowser().loadURL(initialPageUrl);

                    // A missing operation parameter reaches the null case and is only printed, as
                    // is any unknown value.
                    switch(params.get("operation")){
                        case "options":
                            assert field_22787 != null;
                            field_22787.method_1507(new class_429(this, field_22787.field_1690));
                            break;
                        case "quit":
                            assert field_22787 != null;
                            field_22787.method_1592();
                            break;
                        case "vanilla":
                            assert field_22787 != null;

                            // Cleared before the other screen is opened; the flag is a static
                            // field in BodkinBoatsClient.
                            BodkinBoatsClient.OVERRIDE_TITLE_SCREEN = false;

                            field_22787.method_1507(new class_442(false));
                            break;
                        case "startTtServer":
                            // If the track parameter is absent this is null, and URLEncoder.encode
                            // then throws inside the thread; the catch-all there prints it.
                            String track = params.get("track");

                            new Thread(() -> {
                            HttpURLConnection conn = null;
                            try {
                                // Define the server URL with the track parameter
                                URL url = new URL("http://203.0.113.10:25500/start?world=" + URLEncoder.encode(track, StandardCharsets.UTF_8));
                                // The request runs on its own thread, so this draw call does
                                // not wait for the server to reply.
                                conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");
                                conn.setRequestProperty("Accept", "application/json");

                                // Get the response code
                                int responseCode = conn.getResponseCode();
                                if (responseCode == 200) { // If the response code is 200 (OK)
                                    StringBuilder response = new StringBuilder();
                                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                            response.append(line);
                                        }
                                    }
                                    System.out.println("Response: " + response.toString());

                                    // Adjust this check based on what the server actually responds with
                                    if (response.toString().contains("Server started on port")) {
                                        // Takes the text after the first "port", e.g. "Server
                                        // started on port 25565" gives "25565"; if that text is
                                        // not a number, parseInt throws and the catch-all prints
                                        // it.
                                        String port = response.toString().split("port")[1].trim();
                                        String ip = "203.0.113.10";

                                        int parsedPort = Integer.parseInt(port);
                                        // The screen change is posted to the client through
                                        // execute, because this code runs on the request thread.
                                        class_310.method_1551().execute(() -> class_310.method_1551().method_1507(new TimeTrailConnectScreen(ip, parsedPort)));
                                    }
                                } else {
                                    System.out.println("Failed to start server. Response Code: " + responseCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                            }).start();
                            break;
                        case "connect":
                            String ip = params.get("ip");
                            String name = params.get("name");
                            // The ip parameter is passed both to the address parser and to the
                            // server entry, so it may carry a port as "host:port".
                            class_639 serverAddress = class_639.method_2950(ip);
                            class_642 serverInfo = new class_642(name, ip, class_642.class_8678.field_45611);
                            class_412.method_36877(
                                    new BbTitleScreen(),
                                    class_310.method_1551(),
                                    serverAddress,
                                    serverInfo,
                                    true,
                                    null
                            );
                            break;
                        case null, default:
                            System.out.println("Unknown operation: " + params.get("operation"));
                    }

                } catch (URISyntaxException e) {
                    // A URL the URI parser rejects is rethrown as an unchecked exception out of
                    // the draw call.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private boolean hasMenuOrigin(URI uri) {
        try {
            URI menuUri = new URI(initialPageUrl);
            return menuUri.getHost() != null
                    && menuUri.getScheme() != null
                    && menuUri.getScheme().equalsIgnoreCase(uri.getScheme())
                    && menuUri.getHost().equalsIgnoreCase(uri.getHost())
                    && menuUri.getPort() == uri.getPort();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Override
    public void method_25432() {
        // Stops this screen's music when the screen is removed. Clearing the field means the next
        // draw call on a reused instance starts it again.
        if(musicSoundInstance != null) {
            class_310.method_1551().method_1483().method_4870(musicSoundInstance);
            musicSoundInstance = null;
        }

        super.method_25432();
    }

}
