// Stand-in for the league's NTP time server: answers NTP client requests (mode 3) on 127.0.0.1 with this machine's clock (mode 4).
package servers;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/** Plain UDP loop on a daemon thread; one reply per client request, other packets are ignored. */
public final class StandInNtpServer {
    /** "LOCL": the reference id of a server whose clock is the local one. */
    private static final int REFERENCE_LOCAL = ('L' << 24) | ('O' << 16) | ('C' << 8) | 'L';

    private final DatagramSocket socket;
    private final Thread thread;
    private volatile long answered;

    private StandInNtpServer(int port) throws SocketException {
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.thread = new Thread(this::serve, "stand-in-ntp");
        this.thread.setDaemon(true);
    }

    /** Starts the server on 127.0.0.1 at the given UDP port (0 = any free one); see {@link #port()}. */
    public static StandInNtpServer start(int port) throws SocketException {
        StandInNtpServer ntp = new StandInNtpServer(port);
        ntp.thread.start();
        System.out.println("[stand-in ntp] started on 127.0.0.1:" + ntp.port());
        return ntp;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public long answered() {
        return answered;
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket received = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(received);
                TimeStamp receiveTime = TimeStamp.getCurrentTime();
                if (received.getLength() < 48) {
                    continue;
                }
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(received);
                if (request.getMode() != NtpV3Packet.MODE_CLIENT) {
                    continue;
                }

                NtpV3Impl reply = new NtpV3Impl();
                reply.setLeapIndicator(NtpV3Packet.LI_NO_WARNING);
                reply.setVersion(request.getVersion() == 0 ? NtpV3Packet.VERSION_3 : request.getVersion());
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setStratum(1);
                reply.setPoll(request.getPoll());
                reply.setPrecision(-10);
                reply.setReferenceId(REFERENCE_LOCAL);
                // The reference time is set to the moment this request arrived, whereas under the
                // NTP standard a server reports the time its clock was last set; root delay and
                // root dispersion are never set here, so they stay zero in the fresh 48-byte
                // packet.
                reply.setReferenceTime(receiveTime);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(receiveTime);
                reply.setTransmitTime(TimeStamp.getCurrentTime());

                DatagramPacket answer = reply.getDatagramPacket();
                answer.setSocketAddress(received.getSocketAddress());
                socket.send(answer);
                answered++;
                System.out.println("[stand-in ntp] answered " + received.getSocketAddress() + " with "
                        + reply.getTransmitTimeStamp().toUTCString());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("[stand-in ntp] " + e);
                }
            }
        }
    }
}
