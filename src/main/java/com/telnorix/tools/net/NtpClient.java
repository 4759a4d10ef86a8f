/*
 * Asks one NTP server for the time over UDP and returns how far the local clock is off, in
 * milliseconds. correction() runs the exchange in a fixed order: open a socket with a timeout,
 * send a 48-byte client request stamped with the local send time, receive the reply and stamp its
 * arrival, then close and compute the offset from the four timestamps. Packet values sit in
 * instance fields shared by the request and reply steps, so these steps depend on running in that
 * order on the same instance. The clock is injected through CurrentTimer, so the local timestamps
 * can come from a source other than the system clock.
 */
package com.telnorix.tools.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * NTP client which gives delta correction based on server timestamp
 * 
 */
public class NtpClient {
    public static final String DEFAULT_SERVER = "128.118.25.3";
    public static final int TIMEOUT = 10000;
    public static final int DATAGRAM_LENGTH = 48;
    public static final int PORT = 123;
    /**
     * Gap between the NTP and Java epochs: 70 years of 365 days plus 17 leap days, i.e. 25567 days
     * times 86400 seconds.
     */
    public static final long secsBetween1900and1970 = 2208988800L; // seconds

    private InetAddress address;
    private DatagramSocket socket;

    // NTP packet fields
    private byte leapIndicator;
    private byte versionNumber;
    private byte mode;
    private byte stratum;
    private byte pollInterval;
    private byte precision;
    private int rootDelay;
    private int rootDispersion;
    private int referenceID;
    private long referenceTimestamp;
    private long originateTimestamp;
    private long receiveTimestamp;
    private long transmitTimestamp;
    /**
     * Taken from the timer right after the reply arrives, not read from the packet; with
     * originateTimestamp it brackets the server's two stamps.
     */
    private long destinationTimestamp;

    private CurrentTimer timer;

    static public interface CurrentTimer {
        long currentTime();
    }

    static public class DefaultCurrentTimer implements CurrentTimer {
        public long currentTime() {
            return System.currentTimeMillis();
        }
    }

    // create new ntp client using the default server and the system clock.
    public NtpClient() throws IOException {
        this(DEFAULT_SERVER, new DefaultCurrentTimer());
    }

    // create new ntp client using the given server and the system clock.
    public NtpClient(String server) throws IOException {
        this(server, new DefaultCurrentTimer());
    }

    // create new ntp client using the given server and clock timer.
    public NtpClient(String server, CurrentTimer timer) throws IOException {
        // The name is resolved once here, so an unknown host fails the constructor with an
        // IOException; the resolved address is also what reply packets are compared against.
        address = InetAddress.getByName(server);
        this.timer = timer;
    }

    // inits the udp socket
    private void init() throws IOException {
        socket = new DatagramSocket();
        // receive() blocks for at most TIMEOUT ms (10 s); on expiry it throws, and correction()
        // turns that into Long.MAX_VALUE.
        socket.setSoTimeout(TIMEOUT);
    }

    public long correction() {
        try {
            init();
            requestTimeFromServer();
            receiveTimeFromServer();
            close();
            // NTP offset ((T2 - T1) + (T3 - T4)) / 2 on 32.32 fixed-point values: server receive
            // minus local send, plus server transmit minus local arrival, averaged so that an
            // equal delay in each direction cancels out.
            long delta = (receiveTimestamp - originateTimestamp
                    + transmitTimestamp - destinationTimestamp) / 2;

            // convert the 32.32 fixed-point offset to milliseconds
            boolean negative = false;
            // The sign is stripped first so the unsigned shifts below act on a positive value, and
            // it is put back on the result.
            if (delta < 0) {
                delta *= -1;
                negative = true;
            }
            // Whole seconds times 1000, plus the fraction scaled to ms and rounded by adding half
            // a unit before the shift; e.g. 1.75 s (0x1C0000000) gives 1000 + ((0xC0000000 * 1000
            // + 0x80000000) >>> 32) = 1000 + 750 = 1750 ms.
            long result = (delta >>> 32) * 1000
                    + (((delta & 0xFFFFFFFFL) * 1000L + 0x80000000L) >>> 32);
            return negative ? -result : result;
        } catch (IOException ex) {
            if (socket != null) {
                socket.close();
            }
            // Long.MAX_VALUE stands for failure, so callers need to check for it before adding the
            // result to a time.
            return Long.MAX_VALUE;
        }
    }

    protected void close() {
        socket.close();
    }

    /** this does the actual data reading and frame processing.....*/
    protected void receiveTimeFromServer() throws IOException {
        // The buffer is 12 bytes larger than a basic reply, so a longer reply still fits; only the
        // first 48 bytes are parsed below.
        byte[] buf = new byte[DATAGRAM_LENGTH + 12];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        socket.receive(packet);
        // Stamped right after receive and before any checks or parsing, so that work is not
        // counted in the round trip.
        destinationTimestamp = javaToSNTPTimestamp(timer.currentTime());
        // A reply from any other address or source port raises an IOException, which ends the
        // exchange through correction()'s failure path.
        if (!packet.getAddress().equals(address)
                || packet.getPort() != PORT) {
            throw new IOException("datagram received from unauthorised ip");
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(buf);
        DataInputStream dataStream = new DataInputStream(byteStream);
        byte firstByte = dataStream.readByte();
        // The first byte packs the leap indicator in the top 2 bits, the version in the next 3 and
        // the mode in the low 3.
        leapIndicator = (byte) ((firstByte >>> 6) & 0x03);
        versionNumber = (byte) ((firstByte >>> 3) & 0x07);
        mode = (byte) (firstByte & 0x07);
        stratum = (byte) dataStream.readUnsignedByte();
        pollInterval = dataStream.readByte();
        precision = dataStream.readByte();
        rootDelay = dataStream.readInt();
        rootDispersion = dataStream.readInt();
        referenceID = dataStream.readInt();
        referenceTimestamp = dataStream.readLong();
        // the originate timestamp echoed by the server - not needed.
        dataStream.skip(8);
        receiveTimestamp = dataStream.readLong();
        transmitTimestamp = dataStream.readLong();
        dataStream.close();
    }

    /** this builds the request packet and sends it to the server. */
    protected void requestTimeFromServer() throws IOException {
        // Client request values; fields not set here (root delay, dispersion, reference ID and the
        // other timestamps) are written with whatever the instance holds, which is zero on a fresh
        // instance.
        leapIndicator = 0;
        versionNumber = 3;
        mode = 3;
        stratum = 0;
        pollInterval = 6;
        precision = -10;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(
                DATAGRAM_LENGTH);
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        // Packs to (0 << 6) | (3 << 3) | 3 = 27.
        dataStream.writeByte((leapIndicator << 6) | (versionNumber << 3)
                | mode);
        dataStream.writeByte(stratum);
        dataStream.writeByte(pollInterval);
        dataStream.writeByte(precision);
        dataStream.writeInt(rootDelay);
        dataStream.writeInt(rootDispersion);
        dataStream.writeInt(referenceID);
        dataStream.writeLong(referenceTimestamp);
        // Local send time is read just before it is written and kept as T1 for the offset formula
        // in correction().
        originateTimestamp = javaToSNTPTimestamp(timer.currentTime());
        dataStream.writeLong(originateTimestamp);
        dataStream.writeLong(receiveTimestamp);
        dataStream.writeLong(transmitTimestamp);
        byte[] buf = byteStream.toByteArray();
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        packet.setAddress(address);
        packet.setPort(PORT);
        socket.send(packet);
        dataStream.close();
    }

    /**
     * Prints the fields left by the last exchange, with each timestamp also converted to Java
     * milliseconds.
     */
    public void dump() {
        System.out.println("leap: " + leapIndicator);
        System.out.println("version: " + versionNumber);
        System.out.println("mode: " + mode);
        System.out.println("stratum: " + stratum);
        System.out.println("poll: " + pollInterval);
        System.out.println("precision: " + precision);
        System.out.println("delay: " + rootDelay);
        System.out.println("dispersion: " + rootDispersion);
        System.out.println("refID:" + referenceID);
        System.out.println("ref ts:      " + referenceTimestamp + " "
                + sntpToJavaTimestamp(referenceTimestamp));
        System.out.println("orig ts:     " + originateTimestamp + " "
                + sntpToJavaTimestamp(originateTimestamp));
        System.out.println("receive ts : " + receiveTimestamp + " "
                + sntpToJavaTimestamp(receiveTimestamp));
        System.out.println("transmit ts: " + transmitTimestamp + " "
                + sntpToJavaTimestamp(transmitTimestamp));
        System.out.println("dest ts:     " + destinationTimestamp + " "
                + sntpToJavaTimestamp(destinationTimestamp));
    }

    // converts ms since midnight 1st jan 1970 to an NTP timestamp.
    protected static long javaToSNTPTimestamp(long javaTimestamp) {
        // Upper 32 bits hold seconds since the NTP epoch and lower 32 the fraction; e.g. 1500 ms
        // gives 1 second plus the epoch gap and a fraction of 500 * 2^32 / 1000 = 0x80000000,
        // which the int cast makes negative and the mask turns back into the unsigned value.
        long secs = (javaTimestamp / 1000L) + secsBetween1900and1970;
        int frac = (int) ((javaTimestamp % 1000L) * 0x100000000L / 1000L);
        return (secs << 32) | (frac & 0xFFFFFFFFL);
    }

    // returns an ms timestamp since midnight 1st jan 1970.
    protected static long sntpToJavaTimestamp(long sntpTimestamp) {
        // Inverse of javaToSNTPTimestamp, rounding the fraction to the nearest ms, so a fraction
        // of 0x80000000 yields 500.
        return (((sntpTimestamp >>> 32) - secsBetween1900and1970) * 1000L)
                + (((sntpTimestamp & 0xFFFFFFFFL) * 1000L + 0x80000000L) >>> 32);
    }

    // test: prints the corrected time as MMddHHmmyyyy.ss
    public static void main(String[] args) {
        try {
            NtpClient client = new NtpClient();
            long delta = client.correction();

            long now = System.currentTimeMillis() + delta;
            NumberFormat nf = NumberFormat.getInstance();
            // A minimum of two digits pads single-digit fields, e.g. a minute of 5 prints as 05,
            // and turning grouping off keeps the four-digit year free of separators.
            nf.setMinimumIntegerDigits(2);
            nf.setGroupingUsed(false);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(now));
            // Calendar.MONTH counts from zero, hence the + 1.
            System.out.println(nf.format(cal.get(Calendar.MONTH) + 1)
                    + nf.format(cal.get(Calendar.DAY_OF_MONTH))
                    + nf.format(cal.get(Calendar.HOUR_OF_DAY))
                    + nf.format(cal.get(Calendar.MINUTE)) + nf.format(cal.get(Calendar.YEAR)) + "."
                    + nf.format(cal.get(Calendar.SECOND)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
