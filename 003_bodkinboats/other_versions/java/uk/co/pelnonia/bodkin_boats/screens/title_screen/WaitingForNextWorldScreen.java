/*
 * Shows a waiting screen with a diagonal gradient and two lines of text, polls a JSON endpoint for
 * the next server address, and joins that server once a non-empty address arrives. The tick method
 * drives the flow: it counts down to each ping call, and ping starts a daemon thread that writes
 * its HTTP result back into the shared serverInfo status and ipAndPort. The tick reads that status
 * to start a 100-tick countdown, then makes a single connection attempt with a BbTitleScreen
 * passed in.
 */
package uk.co.pelnonia.bodkin_boats.screens.title_screen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7833;

@Environment(value = EnvType.CLIENT)
public class WaitingForNextWorldScreen extends class_437 {

    /**
     * Its status doubles as the poll state: field_47881 while a request is in flight, field_47884
     * once a non-empty address has arrived, and field_47882 after any failure.
     */
    private final class_642 serverInfo;
    private String ipAndPort;
    /**
     * Ticks left before the next ping call; it is reset to 60 after each call.
     */
    private int ticksTillNextCheck = 60;
    /**
     * Counts ping calls; the first two only count, so the first request goes out on the third
     * call, 180 ticks after the screen starts ticking.
     */
    private int checkCount = 0;
    /**
     * -1 means no countdown has started yet, a positive value is the number of ticks left before
     * connecting, and 0 triggers the connection.
     */
    private int connectIn = -1;
    /**
     * Set once the connection call is made, so every later tick returns at once instead of
     * connecting again.
     */
    private boolean startedConnecting = false;

    public WaitingForNextWorldScreen() {
        super(class_2561.method_30163("Bodkin Boats League - Waiting for next world to load"));
        ipAndPort = "";
        serverInfo = new class_642("", "", class_642.class_8678.field_45611);
        // The starting status is neither the in-flight value nor the success value, so the tick
        // counts toward a ping from the very first tick.
        serverInfo.method_55824(class_642.class_9083.field_47880);
    }

    @Override
    public void method_25426() {
        super.method_25426();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51448().method_22903();
        // The longer of the two fields sets the size of the gradient that is drawn under the -45
        // degree rotation and the negative offset below.
        int bgSize = Math.max(this.field_22789, this.field_22790);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-45.0f));
        context.method_51448().method_46416(-bgSize, 0, 0);

        // The rectangle is 2*bgSize wide and 1.5*bgSize tall; for example, with sides 854 and 480
        // it is 1708 by 1281.
        context.method_25296(0, 0, bgSize*2, (int)((float)bgSize*1.5f), -1647071, -12185616);

        // Closes the bracket opened above, so the rotation and offset are not applied to the text
        // drawn next.
        context.method_51448().method_22909();

        context.method_51448().method_22903();
        // The text is drawn with a factor of 2.0 on every axis, so the positions 10 and 30 are in
        // that scaled space.
        context.method_51448().method_22905(2.0f, 2.0f, 2.0f);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Waiting for the next track..."), 10, 10, -16777216, false);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("(Usually takes about 2 mins)"), 10, 30, -16777216, false);
        context.method_51448().method_22909();
    }

    @Override
    public void method_25393() {
        if(startedConnecting){
            return;
        }

        // The countdown has finished, so connect to ipAndPort using serverInfo, passing a new
        // BbTitleScreen.
        if(connectIn == 0){
            startedConnecting = true;
            class_412.method_36877(new BbTitleScreen(), class_310.method_1551(), class_639.method_2950(ipAndPort), serverInfo, true, null);
            return;
        }

        // This early return means no polling happens during the countdown.
        if(connectIn > 0){
            --connectIn;
            return;
        }

        // The connectIn == -1 test starts the countdown only once; for example, the request
        // succeeds, the next tick sets 100, 100 ticks bring it to 0, and the tick after that
        // connects.
        if(serverInfo.method_55825() == class_642.class_9083.field_47884 && connectIn == -1){
            connectIn = 20*5;
        }

        // Counting pauses while the status marks a request as in flight; after a failure status it
        // resumes, so the next try comes 60 ticks later.
        if(serverInfo.method_55825() != class_642.class_9083.field_47881) {
            --ticksTillNextCheck;

            if (ticksTillNextCheck <= 0) {
                ticksTillNextCheck = 60;
                ping();
            }
        }
    }

    /**
     * Runs the request on a background thread, so the tick does not wait for the HTTP response.
     */
    private void ping(){
        ++checkCount;
        // The first two calls return without sending any request and only increase the count.
        if(checkCount < 3){
            return;
        }

        // The status is marked in flight before the thread starts, so the tick stops counting down
        // at once rather than only when the thread runs.
        serverInfo.method_55824(class_642.class_9083.field_47881);
        Thread thread = new Thread(() -> {
        try {
            String urlString = "https://files.mod-host.example/bodkinBoats/event_info.json";
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();

            // Only a 200 reply is read; any other code is logged and marked as a failure.
            if (responseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                System.out.println("Response: " + response.toString());

                // A body that is not a JSON object, or that has no "ip" member, throws here and
                // ends in the catch below, which sets the failure status.
                JsonObject jsonObject = JsonParser.parseString(response.toString()).getAsJsonObject();
                String ip = jsonObject.get("ip").getAsString();
                serverInfo.field_3761 = ip;
                this.ipAndPort = ip;
                // An empty address counts as a failure, so polling continues until a non-empty one
                // is returned.
                if(!ip.isEmpty()){
                    serverInfo.method_55824(class_642.class_9083.field_47884);
                } else {
                    serverInfo.method_55824(class_642.class_9083.field_47882);
                }
            } else {
                System.out.println("Failed to get server status. Response Code: " + responseCode);
                serverInfo.method_55824(class_642.class_9083.field_47882);
            }

            conn.disconnect();
        } catch (Exception e) {
            serverInfo.method_55824(class_642.class_9083.field_47882);
        }
        });
        // The thread is a daemon, so a pending request does not keep the JVM alive on exit.
        thread.setDaemon(true);
        thread.start();
    }
}
