/*
 * Checks two things. First, the client's sync-log toggle, through what a rejoin writes to standard
 * output. Second, NTP time sync, both against the configured time server and against a port that
 * never answers.
 */
package uk.co.pelnonia.bodkin_boats.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;

class SyncLogAndNtpTest extends GameTestBase {
    /** Runs a console line and returns what the program wrote to standard output meanwhile. */
    private static String stdout(String line, int ticks) {
        // Standard output is swapped for a buffer only while the line runs. It is restored in
        // finally so a failing command does not leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            run(line, ticks);
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    void syncLogCommandTogglesBbSyncLines() {
        assertFalse(stdout("rejoin", 3).contains("BB_SYNC"));
        assertTrue(stdout("/bb_sync_log", 0).contains("[feedback] Boat sync logging ON"));
        assertTrue(BodkinBoatsClient.SYNC_LOGGING);
        // With logging on, a rejoin prints a BB_SYNC time line whose dif must be under one second
        // either way.
        Matcher time = Pattern.compile("BB_SYNC time server=\\d+ dif=(-?\\d+)").matcher(stdout("rejoin", 3));
        assertTrue(time.find());
        assertTrue(Math.abs(Long.parseLong(time.group(1))) < 1000, time.group());
        assertTrue(stdout("/bb_sync_log", 0).contains("[feedback] Boat sync logging OFF"));
        assertFalse(BodkinBoatsClient.SYNC_LOGGING);
        assertFalse(stdout("rejoin", 3).contains("BB_SYNC"));
    }

    @Test
    void ntpTimeComesFromTheTimeServerAndInitFailsWithoutOne() throws IOException {
        NtpTimeSync.init();
        assertTrue(Math.abs(NtpTimeSync.getTrueTime() - System.currentTimeMillis()) < 1000);

        String port = System.getProperty("bodkin.ntpPort");
        // A loopback socket on a free port is bound but never replies, so init must fail with
        // IOException. The port property is put back afterwards.
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            System.setProperty("bodkin.ntpPort", String.valueOf(silent.getLocalPort()));
            assertThrows(IOException.class, NtpTimeSync::init);
        } finally {
            System.setProperty("bodkin.ntpPort", port);
        }
    }
}
