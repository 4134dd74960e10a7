package uk.co.pelnonia.bodkin_boats.misc;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * One clock for every race timestamp: the local clock corrected by the offset an NTP server gave
 * at init. The server is the system property bodkin.ntpHost (default pool.ntp.org), port
 * bodkin.ntpPort (default 123).
 */
public class NtpTimeSync {
    /**
     * Milliseconds to add to the local clock. Stays 0 until init has succeeded.
     */
    private static volatile long offset = 0;

    /**
     * Asks the NTP server once; throws if it does not answer or gives no offset.
     */
    public static void init() throws IOException {
        String host = System.getProperty("bodkin.ntpHost", "pool.ntp.org");
        int port = Integer.getInteger("bodkin.ntpPort", 123);

        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(Duration.ofSeconds(5));
        try {
            client.open();
            TimeInfo timeInfo = client.getTime(InetAddress.getByName(host), port);
            timeInfo.computeDetails();

            Long timeOffset = timeInfo.getOffset();
            if (timeOffset == null) {
                throw new IOException("No clock offset from NTP server " + host + ":" + port);
            }
            offset = timeOffset;
        } finally {
            client.close();
        }
    }

    public static long getTrueTime() {
        return System.currentTimeMillis() + offset;
    }
}
