/*
 * Puts the league's in-game main menu inside BrowserScreen as a transparent page and draws its own
 * layers around it. method_25426 points initialPageUrl at the menu page, with the mod version and
 * player name, and maximizes the window on the first visit. Each method_25420 call draws a rotated
 * gradient, a spinning trophy item and the browser. It then starts or stops musicSoundInstance
 * depending on whether the page URL contains how_to_update. It also acts on any operation query
 * that isMenuPageUri accepts, first sending the browser back to initialPageUrl.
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
import java.util.concurrent.CompletableFuture;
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
import org.lwjgl.glfw.GLFW;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;

@Environment(EnvType.CLIENT)
public class BbTitleScreen extends BrowserScreen {
    /**
     * Null means no instance is active; method_25420 creates one whenever this is null and the
     * page is not the update page, and both the update branch and method_25432 set it back to
     * null.
     */
    class_1109 musicSoundInstance = null;
    /**
     * Grows by 0.25 degrees per draw call with no wrap, so spin speed follows frame rate: at 60
     * frames per second that is 15 degrees a second, one full turn every 24 seconds.
     */
    double trophyRotation = 0.0;

    public BbTitleScreen(){
        super(class_2561.method_43471("narrator.screen.bb_title"));
    }

    @Override
    public void method_25426(){
        // The bodkin.web system property, when set, replaces the default base; isMenuPageUri
        // compares operation URLs against this same string, and it is reloaded after every
        // accepted operation.
        initialPageUrl = System.getProperty("bodkin.web", "https://league-host.example") + "/bodkin-boats-league/in_game/main_menu.php?version=" + BodkinBoats.MOD_VERSION + "&username=" + class_310.method_1551().method_1548().method_1676();
        transparentBackground = true;
        super.method_25426();

        BodkinBoatsClient.clearTrack();

        // LOADED_MAIN_MENU_ONCE is static, so the maximize attempt happens at most once per run,
        // and only when method_4498 returns false; any exception from GLFW is discarded and the
        // window keeps its size.
        if(!BodkinBoats.LOADED_MAIN_MENU_ONCE){
            BodkinBoats.LOADED_MAIN_MENU_ONCE = true;
            if(!class_310.method_1551().method_22683().method_4498()){
                try {
                    GLFW.glfwMaximizeWindow(class_310.method_1551().method_22683().method_4490());
                }catch (Exception ignored){

                }
            }
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        trophyRotation += 0.25;

        context.method_51448().method_22903();

        // Sized from the longer side: on a 1920 by 1080 window bgSize is 1920, so after the -45
        // degree turn and a shift of -1920, a 3840 by 2880 rectangle is filled between the two
        // colours.
        int bgSize = Math.max(field_22789, field_22790);

        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-45f));
        context.method_51448().method_46416(-bgSize, 0f, 0.0f);

        context.method_25296(
                0,
                0,
                bgSize * 2,
                (int) (bgSize * 1.5f),
                0xffe6de21,
                0xff460ff0
        );
        context.method_51448().method_22909();

        RenderSystem.enableDepthTest();

        RenderSystem.enableBlend();

        context.method_51448().method_22903();
        context.method_51448().method_46416(field_22789/5f, field_22790/2f, 500.0f);
        // Scale is 6% of the shorter side, e.g. 1080 gives 64.8, and the item sits a fifth of the
        // way across and halfway down at depth 500.
        float scale = Math.min(field_22789, field_22790) * 0.06f;
        context.method_51448().method_22905(scale, scale, scale);
        // The spin and the fixed 20 degree tilt are composed in this order; swapping them changes
        // the axis the trophy appears to spin around.
        context.method_51448().method_22907(class_7833.field_40716.rotationDegrees((float) trophyRotation));
        context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(20f));
        context.method_51429(new class_1799(BodkinBoatItems.TROPHY), -8, -8, 0, -150);
        context.method_51448().method_22909();

        // draw the browser in front of the trophy
        context.method_51448().method_22903();
        context.method_51448().method_46416(0f, 0f, 1000.0f);

        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51448().method_22909();

        // Checked on every draw call: with no browser yet the ternary yields true, so music starts
        // at once; after the branch below clears the field, a new instance starts on the first
        // frame whose URL no longer contains how_to_update.
        if(
            (
                musicSoundInstance == null
                && (
                    getBrowser() == null ? true : !getBrowser().getURL().contains("how_to_update")
                )
            )
        ){
            musicSoundInstance = new class_1109(
                    BodkinBoats.MAIN_MENU_MUSIC.method_14833(),
                    class_3419.field_15247,
                    1.0f,
                    1.0f,
                    class_1113.method_43221(),
                    true,
                    0,
                    class_1113.class_1114.field_5476,
                    0.0, 0.0, 0.0,
                    true
            );
            class_310.method_1551().method_1483().method_4873(musicSoundInstance);
        }

        if(getBrowser() != null){
            if(
                musicSoundInstance != null
                && getBrowser().getURL().contains("how_to_update")
            ){
                // method_4881 is called without naming the instance, and nulling the field lets
                // the check above start fresh music once the page changes.
                class_310.method_1551().method_1483().method_4881();
                musicSoundInstance = null;
            }

            // the menu page requests actions by navigating to a URL with an operation parameter
            if(getBrowser().getURL().contains("?operation=")){
                try {
                    // A URL whose scheme, host or port differs from initialPageUrl makes the draw
                    // call return early without reloading, so the same check repeats each frame
                    // while that page stays open.
                    URI operationUri = new URI(getBrowser().getURL());
                    if(!isMenuPageUri(operationUri)){
                        return;
                    }

                    // Collectors.toMap rejects repeated names, so a URL such as
                    // ?operation=quit&operation=options throws IllegalStateException here, before
                    // loadURL, and only URISyntaxException is caught below.
                    Map<String, String> params = URLEncodedUtils.parse(operationUri, StandardCharsets.UTF_8).stream()
                            .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));

                    // Loading initialPageUrl first moves the browser off the operation URL, so the
                    // same action is not matched again on the next draw call; unknown operations
                    // reload the page too.
                    getBrowser().loadURL(initialPageUrl);

                    // A missing "operation" parameter gives null, which reaches the null case and
                    // is only printed, as any unknown name is.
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
                            BodkinBoatsClient.OVERRIDE_TITLE_SCREEN = false;
                            field_22787.method_1507(new class_442(false));
                            break;
                        case "startTtServer":
                            // If the track parameter is absent this is null, and URLEncoder.encode
                            // then throws inside the background task, where the catch prints it
                            // and no screen change follows.
                            String track = params.get("track");
                            // The request runs on a background thread, so this draw call does
                            // not wait for the server to reply.
                            CompletableFuture.runAsync(() -> {
                            HttpURLConnection conn = null;
                            try {
                                URL url = new URL(System.getProperty("bodkin.web", "https://files.league-host.example") + "/bodkinBoats/time_trials_api/start_instance.php?track=" + URLEncoder.encode(track, StandardCharsets.UTF_8));
                                conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");

                                int responseCode = conn.getResponseCode();
                                if (responseCode == 200) {
                                    StringBuilder response = new StringBuilder();
                                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                            response.append(line);
                                        }
                                    }
                                    System.out.println("Response from request to start TT server: " + response);
                                    // Lines are joined without separators and trimmed, so a body
                                    // of 25565 plus a newline gives port 25565; a non-numeric body
                                    // throws NumberFormatException, which the catch prints.
                                    String port = response.toString().trim();
                                    String ip = "tt-server.example";
                                    int parsedPort = Integer.parseInt(port);
                                    // The screen change is passed to class_310's execute rather
                                    // than made directly from this background thread.
                                    class_310.method_1551().execute(() -> class_310.method_1551().method_1507(new TimeTrailConnectScreen(ip, parsedPort)));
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
                            });
                            break;
                        case "connect":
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
                            break;
                        case null, default:
                            System.out.println("Unknown operation: " + params.get("operation"));
                    }
                } catch (URISyntaxException e) {
                    // A URISyntaxException, from the browser URL or from initialPageUrl inside
                    // isMenuPageUri, leaves the draw call unchecked.
                    throw new RuntimeException(e);
                }
            }
        }
    }
    /**
     * Scheme and host are compared ignoring case and the port exactly, while path and query are
     * ignored; a null scheme or host in initialPageUrl gives false. getPort is -1 when no port is
     * written, so an explicit :443 does not match an address with no port.
     */
    private boolean isMenuPageUri(URI uri) throws URISyntaxException {
        URI menuUri = new URI(initialPageUrl);
        return menuUri.getScheme() != null
                && menuUri.getScheme().equalsIgnoreCase(uri.getScheme())
                && menuUri.getHost() != null
                && menuUri.getHost().equalsIgnoreCase(uri.getHost())
                && menuUri.getPort() == uri.getPort();
    }

    @Override
    public void method_25432() {
        if(musicSoundInstance != null){
            // Passes this exact instance to method_4870 before the parent's cleanup; nulling it
            // lets a later draw call start a new one.
            class_310.method_1551().method_1483().method_4870(musicSoundInstance);
            musicSoundInstance = null;
        }

        super.method_25432();
    }
}
