/*
 * Waits for a server, pinging it until it reports the client's own version, then connects with a
 * new BbTitleScreen as the screen to return to. Each tick runs the pinger, reads serverInfo's
 * status and either waits, pings again or connects. Pings run on a shared pool, and their
 * callbacks write the result back into the same serverInfo. The ticks read that status on their
 * next pass.
 */
package uk.co.pelnonia.bodkin_boats.title_screen;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_644;

@Environment(EnvType.CLIENT)
public class TimeTrailConnectScreen extends class_437 {
    private final class_642 serverInfo;
    private final String ip;
    private final int port;
    private final class_644 serverListPinger = new class_644();
    /**
     * Static, so every instance shares these five threads. They are daemon threads, so they do not
     * keep the JVM alive on exit.
     */
    static final ThreadPoolExecutor SERVER_PINGER_THREAD_POOL = new ScheduledThreadPoolExecutor(
            5,
            new ThreadFactoryBuilder().setNameFormat("Server Pinger #%d").setDaemon(true).build()
    );

    /**
     * Set once the connection is started, so later ticks return at once and never connect twice.
     */
    private boolean startedConnecting = false;

    protected TimeTrailConnectScreen(String ip, int port) {
        super(class_2561.method_30163("Time Trail - Connecting"));
        this.ip = ip;
        this.port = port;
        this.serverInfo = new class_642("TimeTrial", ip + ":" + port, class_642.class_8678.field_45611);
    }

    @Override
    public void method_25426() {
        super.method_25426();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        context.method_51439(
                class_310.method_1551().field_1772,
                class_2561.method_30163("Waiting for server..."),
                10,
                10,
                0xFFFFFFFF,
                true
        );
    }

    public void method_25393() {
        if (startedConnecting){
            return;
        }

        this.serverListPinger.method_3000();

        // This status is set just before a ping is submitted, so an unfinished ping is waited on,
        // not repeated.
        if (this.serverInfo.method_55825() == class_642.class_9083.field_47881) {
            return;
        }

        // The failure status, the version mismatch status and the third status here all lead to a
        // new ping. So the screen keeps retrying until the server's version matches.
        if (this.serverInfo.method_55825() == class_642.class_9083.field_47882 ||
                this.serverInfo.method_55825() == class_642.class_9083.field_47883 ||
                this.serverInfo.method_55825() == class_642.class_9083.field_47880) {
            this.ping();
        } else if (this.serverInfo.method_55825() == class_642.class_9083.field_47884) {
            // Set before the connect call so no later tick can start a second connection.
            startedConnecting = true;

            class_412.method_36877(
                    new BbTitleScreen(),
                    class_310.method_1551(),
                    class_639.method_2950(this.ip + ":" + this.port),
                    this.serverInfo,
                    true,
                    null
            );
        }
    }

    @Override
    public void method_25432() {
        this.serverListPinger.method_3004();
    }

    private void ping() {
        // Marked before submission, so the next tick sees a pending ping and does not queue
        // another.
        this.serverInfo.method_55824(class_642.class_9083.field_47881);

        SERVER_PINGER_THREAD_POOL.submit(() -> {
            try {
                // The second callback compares the server's reported field_3756 with the running
                // game's value. A match gives the status that makes the tick connect; any other
                // value gives a status that makes it ping again.
                this.serverListPinger.method_3003(this.serverInfo, () -> {
                }, () -> this.serverInfo.method_55824(this.serverInfo.field_3756 == class_155.method_16673().method_48020() ? class_642.class_9083.field_47884 : class_642.class_9083.field_47883));
            } catch (Exception e) {
                // Any exception gives the status that the tick treats as a reason to ping again.
                this.serverInfo.method_55824(class_642.class_9083.field_47882);
            }
        });
    }

}
