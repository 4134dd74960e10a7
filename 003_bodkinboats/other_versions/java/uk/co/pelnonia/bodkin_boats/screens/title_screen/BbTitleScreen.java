/*
 * Shows a menu page in an embedded browser over a rotated gradient and a spinning trophy item, and
 * turns links the page opens into client actions. Each call of method_25420 draws those layers. It
 * starts or stops the menu music depending on whether the page URL contains how_to_update. It also
 * checks whether the page has moved to a URL with ?operation= on the same scheme, host and port as
 * initialPageUrl. Such a URL is parsed, the browser is sent back to initialPageUrl, and the named
 * operation runs, from opening another screen to asking a web service for a time trial port. The
 * music instance is kept in a field so it starts once, and method_25432 stops it.
 */
package uk.co.pelnonia.bodkin_boats.screens.title_screen;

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
     * Null while no music is held; keeping the started instance here stops method_25420 from
     * starting a new one on every call and lets method_25432 stop exactly this instance.
     */
    class_1109 musicSoundInstance = null;

    public BbTitleScreen() {
        super(class_2561.method_43471("narrator.screen.bb_title"));
    }

    @Override
    public void method_25426() {
        // Must be set before super.method_25426, which hands initialPageUrl and
        // transparentBackground to the browser. The URL is rebuilt on every call and compared with
        // the last loaded one, so the page reloads only when the version or username differ.
        this.initialPageUrl = "https://boatleague.example/bodkin-boats-league/in_game/main_menu.php?version=" + BodkinBoats.MOD_VERSION + "&username=" + class_310.method_1551().method_1548().method_1676();
        this.transparentBackground = true;
        super.method_25426();

        BodkinBoatsClient.clearTrack();
    }

    /**
     * Degrees, grown by 0.25 on each call of method_25420 with no wrap-around, so one full turn
     * takes 1440 calls.
     */
    double trophyRotation = 0;
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        trophyRotation += 0.25;

        context.method_51448().method_22903();

        // The larger side sizes the gradient: for a 480 by 270 screen bgSize is 480, giving a 960
        // by 720 rectangle drawn after a -45 degree rotation and a shift of -480 along x.
        int bgSize = Math.max(field_22789, field_22790);

        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-45));
        context.method_51448().method_46416(-bgSize, 0, 0);

        context.method_25296(0, 0, bgSize * 2, (int)(bgSize * 1.5f), 0xffe6de21, 0xff460ff0);

        // Popping here keeps the rotation and shift off the trophy and browser layers drawn next.
        context.method_51448().method_22909();
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();

        context.method_51448().method_22903();
        context.method_51448().method_46416(field_22789 / 5.0F, field_22790 / 2.0F, 500.0f);
        // The trophy scales with the smaller side, so a height of 270 gives 16.2; it sits at a
        // fifth of the width and half the height at z 500, spun by trophyRotation and tilted by a
        // fixed 20 degrees.
        float scale = Math.min(field_22789, field_22790) * 0.06f;
        context.method_51448().method_22905(scale, scale, scale);
        context.method_51448().method_22907(class_7833.field_40716.rotationDegrees((float) trophyRotation));
        context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(20.0f));
        context.method_51429(new class_1799(BodkinBoatItems.TROPHY), -8, -8, 0, -150);
        context.method_51448().method_22909();

        context.method_51448().method_22903();
        // Lifts the browser quad drawn by super to z 1000, past the trophy's z 500, with depth
        // testing already on; the pop afterwards keeps this shift out of later drawing.
        context.method_51448().method_46416(0, 0, 1000);

        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51448().method_22909();

        // Music starts only when none is held and the page is not a how_to_update page; with no
        // browser yet it starts anyway.
        if(musicSoundInstance == null) {
            if (getBrowser() == null || !getBrowser().getURL().contains("how_to_update")) {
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
                        0.0,
                        0,
                        true
                );

                class_310.method_1551().method_1483().method_4873(
                        musicSoundInstance
                );
            }
        }

        // On reaching a how_to_update page, method_4881 is called and the field is cleared. The
        // check above then keeps the music off until the URL no longer contains how_to_update,
        // when a fresh instance is created.
        if(getBrowser() != null) {
            if(musicSoundInstance != null){
                if (getBrowser().getURL().contains("how_to_update")) {
                    class_310.method_1551().method_1483().method_4881();
                    musicSoundInstance = null;
                }
            }

            // Operations run only for URLs on the same scheme, host and port as initialPageUrl; a
            // URL from elsewhere that contains ?operation= is left alone.
            if (getBrowser().getURL().contains("?operation=") && isFromInitialPageOrigin(getBrowser().getURL())) {

                try {
                    // A repeated parameter name makes Collectors.toMap throw
                    // IllegalStateException, which is not caught here.
                    Map<String, String> params = URLEncodedUtils
                            .parse(new URI(getBrowser().getURL()), StandardCharsets.UTF_8)
                            .stream()
                            .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
                    // Returning to initialPageUrl before acting means the next call no longer sees
                    // ?operation=, so each operation runs once; this happens before the switch, so
                    // an unknown operation also clears the URL before throwing.
                    getBrowser().loadURL(this.initialPageUrl);

                    switch (params.get("operation")) {
                        case "options" -> {
                            assert this.field_22787 != null;
                            this.field_22787.method_1507(new class_429(this, this.field_22787.field_1690));
                        }
                        case "quit" -> {
                            assert this.field_22787 != null;
                            this.field_22787.method_1592();
                        }
                        case "vanilla" -> {
                            assert this.field_22787 != null;
                            // The flag is turned off before class_442 is opened with false, and
                            // nothing here turns it back on.
                            BodkinBoatsClient.OVERRIDE_TITLE_SCREEN = false;
                            this.field_22787.method_1507(new class_442(false));
                        }
                        // The request runs on a background thread so render is not blocked. A null
                        // track, a failed request or a non-numeric body is caught and printed.
                        // Only a 200 reply moves on.
                        case "startTtServer" -> {
                            // Read on this thread before the request thread starts, and captured
                            // by the lambda.
                            String track = params.get("track");

                            new Thread(() -> {
                            try {
                                URL url = new URL("https://files.boatleague.example/bodkinBoats/time_trials_api/start_instance.php?track=" + URLEncoder.encode(track, StandardCharsets.UTF_8));
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");

                                int responseCode = conn.getResponseCode();
                                if (responseCode == 200) {  // Check if the request was successful
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                    StringBuilder response = new StringBuilder();
                                    String line;

                                    while ((line = reader.readLine()) != null) {
                                        response.append(line);
                                    }
                                    reader.close();

                                    // Print the response from the server
                                    System.out.println("Response from request to start TT server: " + response);
                                    // Lines are joined with no separator and then trimmed, so a
                                    // body of 25570 followed by a newline gives port 25570.
                                    String port = response.toString().trim();
                                    String ip = "tt.boatleague.example";

                                    int portNumber = Integer.parseInt(port);
                                    // The screen change is passed through execute rather than
                                    // being made directly from the request thread.
                                    class_310.method_1551().execute(() -> class_310.method_1551().method_1507(new TimeTrailConnectScreen(ip, portNumber)));
                                } else {
                                    System.out.println("Failed to start server. Response Code: " + responseCode);
                                }

                                conn.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            }).start();
                        }
                        case "connect" -> {
                            // ip and name come straight from the page's query. The parsed address
                            // and a class_642 built from the same ip go to class_412.method_36877,
                            // with a new BbTitleScreen as its first argument.
                            String ip = params.get("ip");
                            String name = params.get("name");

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
                        }
                        // case null sends a missing operation parameter to the same exception,
                        // where a plain String switch would throw NullPointerException.
                        case null, default -> throw new RuntimeException("Unknown operation: " + params.get("operation"));
                    }
                } catch (URISyntaxException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Compares scheme and host ignoring case, and port exactly. URI.getPort returns -1 when no
     * port is written, so a URL without a port and one that names the default port do not match.
     * An unparseable URL, or an initialPageUrl with no scheme or host, gives false.
     */
    private boolean isFromInitialPageOrigin(String url) {
        try {
            URI current = new URI(url);
            URI initial = new URI(this.initialPageUrl);
            return initial.getScheme() != null && initial.getScheme().equalsIgnoreCase(current.getScheme())
                    && initial.getHost() != null && initial.getHost().equalsIgnoreCase(current.getHost())
                    && initial.getPort() == current.getPort();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Override
    public void method_25432() {
        // Stops the held music before super closes the browser, and clears the field so that
        // coming back to this screen starts the music again.
        if(musicSoundInstance != null) {
            class_310.method_1551().method_1483().method_4870(
                    musicSoundInstance
            );
            musicSoundInstance = null;
        }

        super.method_25432();
    }
}
