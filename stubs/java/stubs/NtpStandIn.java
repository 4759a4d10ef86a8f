package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the outside NTP servers (com.telnorix.tools.net.NtpClient, used by NtpPanel,
 * NtpSyncher and the startup sync): an SNTP server (RFC 4330) on UDP 127.0.0.1:123 answering with
 * this machine's clock. The port is 123 because NtpClient always sends to and only accepts replies
 * from port 123; the program's NTP server setting is set to 127.0.0.1.
 */
public class NtpStandIn extends Thread {
    public static final int PORT = 123;
    private static final long SECS_1900_1970 = 2208988800L;

    private final DatagramSocket socket;

    public NtpStandIn(int port) throws SocketException, IOException {
        super("NtpStandIn");
        setDaemon(true);
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    /** ms since 1970 as an NTP 32.32 timestamp since 1900. */
    static long toNtp(long millis) {
        long secs = millis / 1000L + SECS_1900_1970;
        long frac = (millis % 1000L) * 0x100000000L / 1000L;
        return (secs << 32) | frac;
    }

    public void run() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48) {
                    continue;
                }
                ByteBuffer in = ByteBuffer.wrap(buf, 0, request.getLength());
                int version = (in.get(0) >> 3) & 0x07;
                long clientTransmit = in.getLong(40);
                ByteBuffer out = ByteBuffer.allocate(48);
                out.put((byte) ((version << 3) | 4)); // LI 0, client's version, mode 4 (server)
                out.put((byte) 1);                    // stratum 1: a reference clock
                out.put(in.get(2));                   // poll, as asked
                out.put((byte) -20);                  // precision about 1 microsecond
                out.putInt(0);                        // root delay
                out.putInt(0);                        // root dispersion
                out.put("LOCL".getBytes("US-ASCII")); // reference id: local clock
                // The reference timestamp is the receive time, not the time this clock was last
                // set, as RFC 4330 defines it.
                out.putLong(toNtp(received));         // reference timestamp
                out.putLong(clientTransmit);          // originate = the client's transmit time
                out.putLong(toNtp(received));         // receive timestamp
                out.putLong(toNtp(System.currentTimeMillis())); // transmit timestamp
                socket.send(new DatagramPacket(out.array(), 48, request.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() {
        socket.close();
    }
}
