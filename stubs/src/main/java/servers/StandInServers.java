// Starts the stand-ins for the league's web servers and NTP server and points the mod's settings at them.
package servers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

/**
 * {@link #start(Path)} starts both stand-ins on free ports of 127.0.0.1 and sets the system properties
 * {@code bodkin.web} (e.g. {@code http://127.0.0.1:41234}), {@code bodkin.ntpHost} (127.0.0.1) and
 * {@code bodkin.ntpPort}. A second call while they run changes nothing.
 */
public final class StandInServers {
    private static StandInWebServer web;
    private static StandInNtpServer ntp;

    private StandInServers() {
    }

    public static synchronized void start(Path runDir) {
        if (web != null) {
            return;
        }
        try {
            web = StandInWebServer.start(runDir, 0);
            ntp = StandInNtpServer.start(0);
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
        System.setProperty("bodkin.web", web.baseUrl());
        System.setProperty("bodkin.ntpHost", "127.0.0.1");
        System.setProperty("bodkin.ntpPort", String.valueOf(ntp.port()));
    }

    public static synchronized void stop() {
        if (web != null) {
            web.stop();
        }
        if (ntp != null) {
            ntp.stop();
        }
        web = null;
        ntp = null;
        System.clearProperty("bodkin.web");
        System.clearProperty("bodkin.ntpHost");
        System.clearProperty("bodkin.ntpPort");
    }

    public static synchronized StandInWebServer web() {
        return web;
    }

    public static synchronized StandInNtpServer ntp() {
        return ntp;
    }
}
