/*
 * Shows a waiting screen, polls a JSON file over HTTP for the next server address, then joins that
 * server. method_25393 counts ticks down to ping. The first two pings only pick a new tip, and
 * each later ping marks serverInfo with field_47881 and fetches the JSON on a pool thread. That
 * thread writes the address into serverInfo and ipAndPort and sets field_47884 on success or
 * field_47882 otherwise. The tick method pauses while field_47881 is set, and after field_47884 it
 * waits 100 ticks before one connect.
 */
package uk.co.pelnonia.bodkin_boats.screens.title_screen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_5819;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public class WaitingForNextWorldScreen extends class_437 {
    private final class_642 serverInfo;
    /**
     * volatile because ping's background task writes it while method_25393 reads it on the tick
     * thread to connect.
     */
    private volatile String ipAndPort;
    /**
     * Pings fall on ticks 60, 160 and 260; the third, the first to send a request, comes 13
     * seconds in at 20 ticks per second.
     */
    private int ticksTillNextCheck = 60;
    private int checkCount = 0;
    private int connectIn = -1;
    /**
     * Set before the connect call, so every later tick returns at once and the connect is made
     * only once.
     */
    private boolean startedConnecting = false;

    public WaitingForNextWorldScreen() {
        super(class_2561.method_30163("Bodkin Boats League - Waiting for next world to load"));

        this.ipAndPort = "";

        this.serverInfo = new class_642("", "", class_642.class_8678.field_45611);
        this.serverInfo.method_55824(class_642.class_9083.field_47880);
    }

    /**
     * Static, and method_25426 appends all eleven tips on every call, so after two calls the list
     * holds 22 entries with each tip twice.
     */
    public static List<String> LOADING_SCREEN_TIPS = new ArrayList<>();
    public static int LOADING_SCREEN_TIP_INDEX = 0;

    @Override
    public void method_25426() {
        super.method_25426();

        LOADING_SCREEN_TIPS.add("If you get stuck, type /recover");
        LOADING_SCREEN_TIPS.add("Want to help build tracks? DM TrackWright on Discord");
        LOADING_SCREEN_TIPS.add("Found a bug? Post in the forum channel on the Harbourline Discord");
        LOADING_SCREEN_TIPS.add("Got a cool idea? Post in the forum channel on the Harbourline Discord");
        LOADING_SCREEN_TIPS.add("Orange ice is 100% slippy, meaning you will never slow down!");
        LOADING_SCREEN_TIPS.add("A large minecart can weigh up to 3 tons; collisions with them are inadvisable");
        LOADING_SCREEN_TIPS.add("Honking too much will lock your controls!");
        LOADING_SCREEN_TIPS.add("Ice boats are a real thing but they have fewer pixels then ours");
        LOADING_SCREEN_TIPS.add("Ice... Desert... Logic");
        LOADING_SCREEN_TIPS.add("Steve can bench 2.7 million lbs of gold. Why can't you?");
        LOADING_SCREEN_TIPS.add("Your boat is heavy, the bees carry you anyway. Be nice to bees");

        try {
            updateLoadingScreenTipIndex(class_310.method_1551().field_1772.field_2001);
        } catch (Exception ignored){
        }
    }

    private static void updateLoadingScreenTipIndex(class_5819 rand){
        LOADING_SCREEN_TIP_INDEX = rand.method_43048(LOADING_SCREEN_TIPS.size());
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51448().method_22903();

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

        context.method_51448().method_22903();
        context.method_51448().method_22905(2f, 2f, 2f);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Waiting for the next track..."), 10, 10, 0xff000000, false);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("(Usually takes about 2 mins)"), 10, 30, 0xff000000, false);
        class_2561 tipTxt = class_2561.method_30163("TIP: " + LOADING_SCREEN_TIPS.get(LOADING_SCREEN_TIP_INDEX));
        int tipWidth = field_22793.method_27525(tipTxt);
        // Under the 2x scale, width/4 minus half the measured width becomes width/2 minus the full
        // width on screen, centring the doubled text: on an 800-wide screen it is centred at 400.
        context.method_51439(class_310.method_1551().field_1772, tipTxt, field_22789 / 4 - tipWidth/2, field_22790 / 4, 0xff000000, false);
        context.method_51448().method_22909();
    }

    @Override
    public void method_25393() {
        if(startedConnecting){
            return;
        }

        // connectIn reaches 0 only by counting down from 100, so after field_47884 is seen there
        // are 100 waiting ticks and the connect happens on the 101st.
        if(connectIn == 0){
            startedConnecting = true;
            class_412.method_36877(
                    new BbTitleScreen(),
                    class_310.method_1551(),
                    class_639.method_2950(ipAndPort),
                    this.serverInfo,
                    true,
                    null
            );
            return;
        }

        if(connectIn > 0){
            connectIn -= 1;
            return;
        }

        // The -1 test keeps a repeated field_47884 from restarting the countdown; this tick still
        // falls through to the poll countdown below.
        if(this.serverInfo.method_55825() == class_642.class_9083.field_47884 && connectIn == -1){
            connectIn = 100;
        }

        // While a request is in flight the tick returns before ticksTillNextCheck changes, so the
        // next ping comes 100 ticks after the request ends.
        if(this.serverInfo.method_55825() == class_642.class_9083.field_47881){
            return;
        }

        ticksTillNextCheck -= 1;

        if(ticksTillNextCheck > 0){
            return;
        }

        ticksTillNextCheck = 100;

        ping();
    }

    private void ping(){

        checkCount += 1;

        try {
            updateLoadingScreenTipIndex(class_310.method_1551().field_1772.field_2001);
        } catch (Exception ignored){
        }

        if (checkCount < 3) {
            return;
        }

        this.serverInfo.method_55824(class_642.class_9083.field_47881);

        CompletableFuture.runAsync(() -> {
        HttpURLConnection conn = null;
        try {
            String urlString = System.getProperty("bodkin.web", "https://files.league-host.example") + "/bodkinBoats/event_info.json";
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                System.out.println("Response: " + response.toString());

                JsonObject jsonObject = JsonParser.parseString(response.toString()).getAsJsonObject();

                // A response without an ip member makes getAsString throw on the null, which the
                // catch turns into field_47882; an empty ip also gives field_47882, so polling
                // resumes.
                String ip = jsonObject.get("ip").getAsString();
                this.serverInfo.field_3761 = ip;
                ipAndPort = ip;

                if(!ip.isEmpty()){
                    this.serverInfo.method_55824(class_642.class_9083.field_47884);
                } else {
                    this.serverInfo.method_55824(class_642.class_9083.field_47882);
                }
            } else {
                // A non-200 reply also sets field_47882, which lets polling resume 100 ticks
                // later.
                System.out.println("Failed to get server status. Response Code: " + responseCode);
                this.serverInfo.method_55824(class_642.class_9083.field_47882);
            }
        } catch (Exception e) {
            this.serverInfo.method_55824(class_642.class_9083.field_47882);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        });
    }
}
