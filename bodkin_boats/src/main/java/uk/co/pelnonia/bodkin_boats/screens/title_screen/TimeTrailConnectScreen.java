/*
 * Waits for a time trial server to report itself online, then connects to it. method_25393 polls a
 * status web service through ping, which runs on a background thread and records the answer as
 * serverInfo's status. method_25393 reads that status to hold polling while a ping is out and to
 * start a 100-call countdown once the server is online. When the countdown reaches zero it calls
 * class_412.method_36877 once, guarded by startedConnecting. Drawing shows the ping count, the
 * countdown, and a cancel hint after more than 20 pings.
 */
package uk.co.pelnonia.bodkin_boats.screens.title_screen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public class TimeTrailConnectScreen extends class_437 {
    private final class_642 serverInfo;
    private final String ip;
    private final int port;
    /**
     * Starts at 60, so the first ping goes out on the 60th call of method_25393 that finds no ping
     * running.
     */
    private int ticksTillNextCheck = 60;
    private int checkCount = 0;
    /**
     * -1 means no countdown; once the server is seen online it becomes 100, drops by one per call,
     * and the call that finds 0 connects.
     */
    private int connectIn = -1;
    private boolean startedConnecting = false;

    protected TimeTrailConnectScreen(String ip, int port) {
        super(class_2561.method_30163("Time Trail - Connecting"));
        this.ip = ip;
        this.port = port;
        // The starting status field_47880 is neither the busy value field_47881 nor the online
        // value field_47884, so polling counts down from the start.
        this.serverInfo = new class_642("TimeTrial", ip + ":" + port, class_642.class_8678.field_45611);
        this.serverInfo.method_55824(class_642.class_9083.field_47880);
    }

    @Override
    public void method_25426() {
        super.method_25426();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Waiting for server..."), 10, 10, -1, true);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(""+checkCount), 10, 30, -1, true);

        if(connectIn != -1) {
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Connecting in: " + connectIn), 10, 50, -1, true);
        }
        if(checkCount > 20) {
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Taking longer than expected, Press escape to cancel"), 10, 50, -1, true);
        }
    }

    @Override
    public void method_25393() {
        // Once connecting has begun, every later call returns at once, so method_36877 runs only
        // once.
        if(startedConnecting){
            return;
        }
        // If the server is seen online on call N, connectIn is 100; calls N+1 to N+100 count it
        // down, and call N+101 connects.
        if(connectIn == 0){
            startedConnecting = true;

            class_412.method_36877(
                    new BbTitleScreen(),
                    class_310.method_1551(),
                    class_639.method_2950(ip + ":" + port),
                    serverInfo,
                    true,
                    null
            );
            return;
        }

        if(connectIn > 0){
            connectIn--;
            return;
        }

        // The countdown starts only from -1; the call that starts it still goes on to the polling
        // step below.
        if(this.serverInfo.method_55825() == class_642.class_9083.field_47884) {
            if(connectIn == -1) {
                connectIn = 100;
            }
        }

        // While a ping is running its status is field_47881, so the countdown to the next ping is
        // held until that ping finishes.
        if(this.serverInfo.method_55825() != class_642.class_9083.field_47881){
            this.ticksTillNextCheck--;

            if(ticksTillNextCheck <= 0){
                ticksTillNextCheck = 60;
                CompletableFuture.runAsync(this::ping);
            }
        }
    }

    /**
     * Runs on a background thread, so the tick does not wait for the HTTP call. Any reply that
     * is not a 200 containing "online" sets field_47882, so polling goes on. An exception sets it
     * too.
     */
    private void ping(){
        // Set first so method_25393 stops counting while this request is out; every path below
        // ends by replacing it with field_47884 or field_47882.
        this.serverInfo.method_55824(class_642.class_9083.field_47881);

        // Counted before the request, so failed pings count too; the screen shows this number and
        // adds a warning once it passes 20.
        checkCount++;

        HttpURLConnection conn = null;
        try {
            // The bodkin.web system property can replace the base address; the port is the only
            // query parameter.
            String urlString = System.getProperty("bodkin.web", "https://files.boatleague.example") + "/bodkinBoats/time_trials_api/get_server.php?port=" + this.port;
            URL url = new URL(urlString);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();

            if (responseCode == 200) {  // Check if the request was successful
                StringBuilder response = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }

                // Print the response
                System.out.println("Response: " + response.toString());
                // Any body containing the text online counts, whatever JSON surrounds it.
                if(response.toString().contains("online")){
                    this.serverInfo.method_55824(class_642.class_9083.field_47884);
                }
                else{
                    this.serverInfo.method_55824(class_642.class_9083.field_47882);
                }
            } else {
                System.out.println("Failed to get TT server status. Response Code: " + responseCode);
                this.serverInfo.method_55824(class_642.class_9083.field_47882);
            }

        } catch (Exception e) {
            this.serverInfo.method_55824(class_642.class_9083.field_47882);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
