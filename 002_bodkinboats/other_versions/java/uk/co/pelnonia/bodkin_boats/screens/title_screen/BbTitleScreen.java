/*
 * Shows a web page as the title screen and acts on commands the page signals by navigating.
 * Initialisation sets initialPageUrl and transparentBackground before the base init and then
 * clears the track. Each render draws a rotated gradient and a spinning trophy behind the browser,
 * then starts or stops the menu music and polls the browser URL. A query with operation= on the
 * menu's own scheme, host and port runs the named operation: options, quit, a switch to class_442,
 * asking a remote service to start a server, or connecting to one. Closing stops any music this
 * screen started.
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
    public BbTitleScreen() {
        super(class_2561.method_43471("narrator.screen.bb_title"));
    }

    /**
     * Non-null while this screen has started the menu music. It is reset to null when the music is
     * stopped, so the music can be started again.
     */
    class_1109 musicSoundInstance = null;

    @Override
    public void method_25426() {
        // The URL carries the mod version and the session username as query values. isMenuSite
        // later reparses it to decide which navigations count as menu commands.
        initialPageUrl = "https://league.example/bodkin-boats-league/in_game/main_menu.php?version="+ BodkinBoats.MOD_VERSION +"&username="+class_310.method_1551().method_1548().method_1676();
        transparentBackground = true;

        super.method_25426();

        BodkinBoatsClient.clearTrack();
    }

    /**
     * Advanced 0.25 degrees per drawn frame, not per tick, so one full turn takes 1440 frames and
     * the spin speed follows the frame rate.
     */
    double trophyRotation = 0.0;

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        trophyRotation += 0.25;

        context.method_51448().method_22903();
        // The gradient rectangle is 2 by 1.5 times the larger screen side. It is rotated -45
        // degrees and shifted left by that side so it still covers every corner. Example:
        // 1920x1080 gives a 3840 by 2880 rectangle.
        int bgSize = Math.max(field_22789, field_22790);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-45f));
        context.method_51448().method_46416(-bgSize, 0, 0);
        context.method_25296(0, 0, bgSize*2, (int)(bgSize*1.5f), 0xFFE6DE21, 0xFF460FF0);
        context.method_51448().method_22909();

        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();

        context.method_51448().method_22903();
        // The trophy sits at a fifth of the width and half the height, at depth 500. Its scale is
        // 6% of the smaller screen side, e.g. 64.8 on a 1920x1080 screen.
        context.method_51448().method_46416(field_22789/5.0f, field_22790/2.0f, 500.0f);

        float scale = Math.min(field_22789, field_22790)*0.06f;

        context.method_51448().method_22905(scale, scale, scale);

        context.method_51448().method_22907(class_7833.field_40716.rotationDegrees((float)trophyRotation));
        context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(20.0f));
        context.method_51429(new class_1799(BodkinBoatItems.TROPHY), -8, -8, 0, -150);

        context.method_51448().method_22909();

        context.method_51448().method_22903();
        // The browser is drawn at depth 1000, above the trophy at 500.
        context.method_51448().method_46416(0.0f, 0.0f, 1000.0f);

        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51448().method_22909();

        // Music starts when none is tracked and the browser is absent or not on a how_to_update
        // page. Together with the stop below, this keeps the music silent on that page and
        // restarts it after the page is left.
        if(musicSoundInstance == null && (getBrowser() == null || !getBrowser().getURL().contains("how_to_update"))){
            musicSoundInstance = new class_1109(BodkinBoats.MAIN_MENU_MUSIC.method_14833(), class_3419.field_15247, 1.0f, 1.0f, class_1113.method_43221(), true, 0, class_1113.class_1114.field_5476, 0.0, 0.0, 0.0, true);
            class_310.method_1551().method_1483().method_4873(musicSoundInstance);
        }

        if(getBrowser() != null){
            if(musicSoundInstance != null && getBrowser().getURL().contains("how_to_update")) {
                class_310.method_1551().method_1483().method_4881();
                musicSoundInstance = null;
            }

            // A URL containing ?operation= is handled as a menu command only if isMenuSite accepts
            // it. Otherwise the rest of this frame's handling is skipped.
            if(getBrowser().getURL().contains("?operation=")){
                try {
                    URI operationUri = new URI(getBrowser().getURL());
                    if(!isMenuSite(operationUri)){
                        return;
                    }
                    Map<String, String> params = URLEncodedUtils.parse(operationUri, StandardCharsets.UTF_8)
                            .stream()
                            .collect(
                                    Collectors.toMap(NameValuePair::getName, NameValuePair::getValue)
                            );
                    // The browser is sent back to initialPageUrl before dispatching, so the
                    // command URL is not found and run again on the next frame.
                    getBrowser().loadURL(initialPageUrl);

                    // A missing operation parameter yields null. The case null, default branch
                    // turns that, and any unrecognised value, into a RuntimeException.
                    switch (params.get("operation")){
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
                            BodkinBoatsClient.OVERRIDE_TITLE_SCREEN = false;
                            this.field_22787.method_1507(new class_442(false));
                        }
                        case "startTtServer" -> {
                            String track = params.get("track");
                            // The request runs on its own thread so drawing is not blocked, and
                            // the new screen is opened through execute on the client.
                            new Thread(() -> {
                            try {
                                URL url = new URL("http://203.0.113.10:25500/start?world="+URLEncoder.encode(track, StandardCharsets.UTF_8));
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");
                                conn.setRequestProperty("Accept", "application/json");

                                int responseCode = conn.getResponseCode();
                                if (responseCode == HttpURLConnection.HTTP_OK) {  // success
                                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    String inputLine;
                                    StringBuilder response = new StringBuilder();

                                    while ((inputLine = in.readLine()) != null) {
                                        response.append(inputLine);
                                    }

                                    in.close();

                                    System.out.println("Response: " + response);

                                    if(response.toString().contains("Server started on port")){
                                        // The port is the text after the first occurrence of port,
                                        // trimmed. Example: a body of Server started on port 25565
                                        // yields 25565.
                                        String port = response.toString().split("port")[1].trim();
                                        String ip = "203.0.113.10";

                                        class_310.method_1551().execute(() -> class_310.method_1551().method_1507(new TimeTrailConnectScreen(ip, Integer.parseInt(port))));
                                    }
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
                            String ip = params.get("ip");
                            String name = params.get("name");

                            class_639 serverAddress = class_639.method_2950(ip);
                            class_642 serverInfo = new class_642(name, ip, class_642.class_8678.field_45611);

                            // Builds the address and the server entry from the ip and name
                            // parameters, and passes a fresh BbTitleScreen as the first argument
                            // of method_36877.
                            class_412.method_36877(new BbTitleScreen(), class_310.method_1551(), serverAddress, serverInfo, true, null);
                        }
                        case null, default -> {
                            throw new RuntimeException("Unknown operation: " + params.get("operation"));
                        }
                    }
                } catch (URISyntaxException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Matches scheme and host ignoring case, and port exactly; path and query are not compared. An
     * absent port reads as -1, so a URL with an explicit :443 does not match one without a port,
     * even for https.
     */
    private boolean isMenuSite(URI uri) throws URISyntaxException {
        URI menuUri = new URI(initialPageUrl);
        return menuUri.getScheme() != null && menuUri.getScheme().equalsIgnoreCase(uri.getScheme())
                && menuUri.getHost() != null && menuUri.getHost().equalsIgnoreCase(uri.getHost())
                && menuUri.getPort() == uri.getPort();
    }

    @Override
    public void method_25432() {
        // Music started by this screen is stopped and forgotten before the base close logic runs.
        if(musicSoundInstance != null){
            class_310.method_1551().method_1483().method_4870(musicSoundInstance);
            musicSoundInstance = null;
        }

        super.method_25432();
    }
}
