package com.telnorix.tools.net;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.NtpStandIn;

/** The NTP dialog's query (new NtpClient(server).correction()) against the NTP stand-in. */
public class NtpOffsetTest {
    @Test
    public void offsetFromAServerWithThisClockIsUnderASecond() throws Exception {
        NtpStandIn ntp = new NtpStandIn(NtpStandIn.PORT);
        ntp.start();
        try {
            long offset = new NtpClient("127.0.0.1").correction();
            assertTrue("offset " + offset, Math.abs(offset) < 1000);
        } finally {
            // Closed in finally so the fixed port is free for the next run.
            ntp.close();
        }
    }
}
