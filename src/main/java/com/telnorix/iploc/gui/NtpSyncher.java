/*
 * Periodically corrects the system clock from the configured NTP server on a background timer,
 * once every configured number of hours. Each Syncher run asks for the offset and passes the
 * corrected time to DateUtil.setTime.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.util.Calendar;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.net.NtpClient;
import com.telnorix.util.DateUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NtpSyncher {
    /**
     * This is a daemon thread, so a pending sync does not keep the application from exiting.
     */
    private static Timer timer = new Timer(true);
    private static Calendar calendar = Calendar.getInstance();
    private Syncher syncher;

    protected static class Syncher extends TimerTask {
        public Syncher() {
        }

        /**
         * The server is read from ConfigManager on every run, so a server saved from the NTP panel
         * is used from the next run on.
         */
        public void run() {
            try {
                NtpClient client = new NtpClient(ConfigManager.getInstance()
                        .getNtpServer());
                long offset = client.correction();
                if (offset == Long.MAX_VALUE) // no answer: leave the clock alone
                    throw new java.io.IOException("No answer from NTP server");
                long newTime = offset + System.currentTimeMillis();
                DateUtil.setTime(newTime, new StringBuffer(), new StringBuffer());

                GlopexMain.getInstance().debug(
                        "NtpSyncher.synchronized " + new Date(newTime));
            } catch (Throwable t) {
                GlopexMain.getInstance().log("Syncher Failed", t);
            }
        }
    }

    public NtpSyncher() {
        int hoursInterval = ConfigManager.getInstance().getNtpSyncEvery();
        // A zero or negative interval disables syncing and leaves syncher null.
        if (hoursInterval <= 0) {
            return;
        }
        this.syncher = new Syncher();
        // The first run comes one interval after start, not immediately. The arithmetic is in
        // long, so intervals above 596 hours (597 * 3600000 > Integer.MAX_VALUE) do not overflow.
        timer.schedule(this.syncher, hoursInterval * 3600L * 1000, hoursInterval
                * 3600L * 1000);
    }
}
