/*
 * Waits for a remote server to report itself online, then connects to it once. The tick method
 * counts down 60 ticks between checks and runs ping on a new thread. serverInfo's status, written
 * by that thread and read each tick, is the signal between them. Status field_47881 means a check
 * is running, field_47884 starts the connection, and any other value keeps the countdown going.
 * The render method shows a waiting line and the number of checks started.
 */
package uk.co.pelnonia.bodkin_boats.screens.title_screen;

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

@Environment(value=EnvType.CLIENT)
public class TimeTrailConnectScreen extends class_437
{
    private final class_642 serverInfo;
    private final String ip;
    private final int port;
    /**
     * 20 * 3 = 60 ticks between checks, and the first check also waits the full 60.
     */
    private int ticksTillNextCheck = 20 * 3;
    private int checkCount = 0;
    /**
     * Set when the connection starts, so later ticks return at once and the connection is never
     * started twice.
     */
    private boolean startedConnecting = false;

    protected TimeTrailConnectScreen(String ip, int port)
    {
        super(class_2561.method_30163("Time Trail - Connecting"));
        this.ip = ip;
        this.port = port;
        serverInfo = new class_642("TimeTrial", ip+":"+port, class_642.class_8678.field_45611);
        // Starting at field_47880 puts the first ticks in the countdown branch.
        serverInfo.method_55824(class_642.class_9083.field_47880);
    }

    @Override
    public void method_25426()
    {
        super.method_25426();

    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta)
    {
        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163("Waiting for server..."), 10, 10, 0xFFFFFFFF, true);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_30163(""+checkCount), 10, 10 + 20, 0xFFFFFFFF, true);
    }

    public void method_25393(){
        if(startedConnecting){
            return;
        }

        if (serverInfo.method_55825() == class_642.class_9083.field_47884) {
            startedConnecting = true;

            class_639 serverAddress = class_639.method_2950(ip+":"+port);
            class_412.method_36877(new BbTitleScreen(), class_310.method_1551(), serverAddress, serverInfo, true, null);
            return;
        }
        else if(serverInfo.method_55825() == class_642.class_9083.field_47881){
            // a check is still running, wait for its result
        }
        else{
            ticksTillNextCheck --;
            if(ticksTillNextCheck <= 0){
                ticksTillNextCheck = 20 * 3;
                // Status is set to field_47881 before the thread starts, so the next tick cannot
                // launch a second check while this one is pending.
                serverInfo.method_55824(class_642.class_9083.field_47881);
                new Thread(this::ping, "TimeTrail status check").start();
            }
        }
    }

    private void ping() {
        serverInfo.method_55824(class_642.class_9083.field_47881);

        checkCount++;

        HttpURLConnection conn = null;
        try {
            String urlString = "https://files.league.example/bodkinBoats/get_tt_server.php?port=" + port;
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {  // success
                String inputLine;
                StringBuilder response = new StringBuilder();

                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                }

                // Print result
                System.out.println("Response: " + response.toString());

                // Any body containing online counts as ready. Any other body, a non-200 code or an
                // exception sets field_47882, which resumes the countdown, so the next check
                // follows 60 ticks later.
                if (response.toString().contains("online")) {
                    serverInfo.method_55824(class_642.class_9083.field_47884);
                }
                else{
                    serverInfo.method_55824(class_642.class_9083.field_47882);
                }
            } else {
                System.out.println("Failed to get TT server status. Response Code: " + responseCode);
                serverInfo.method_55824(class_642.class_9083.field_47882);
            }

        } catch (Exception e) {
            serverInfo.method_55824(class_642.class_9083.field_47882);
            System.out.println("Failed to get TT server status: " + e);
        } finally {
            // The connection is closed in finally, so it is released after both success and
            // failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
