package com.telnorix.iploc.gui;

import com.ibm.icu.util.Calendar;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BellRinger {
    public BellRinger() {
        // The first ring waits until the next :00 or :30, then repeats every 30 * 60 * 1000 =
        // 1,800,000 ms at a fixed rate, so a late run does not move the later ones.
        timer.scheduleAtFixedRate(ringer, getHalfHourSchedule(), 30 * 60 * 1000);
    }

    protected long getHalfHourSchedule() {
        // The calendar is static and shared with the timer thread, so every use holds its lock.
        synchronized (calendar) {
            calendar.setTime(new Date());
            calendar.set(Calendar.SECOND, 0);
            // Minute 30 or later rolls over to the next hour's :00. For example, 10:30 schedules
            // 11:00 and 10:29 schedules 10:30. Milliseconds are not cleared.
            if (calendar.get(Calendar.MINUTE) < 30) {
                // set minutes to 30
                calendar.set(Calendar.MINUTE, 30);
            }
            else {
                // set minutes to 0 and hours to 1 later
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            // This is a delay from now, not an absolute time.
            return calendar.getTime().getTime() - System.currentTimeMillis();
        }
    }

    protected static class Ringer extends TimerTask {
        public Ringer() {
        }

        public void run() {

            try {
                // Runs caught up at once after the computer slept are late and stay silent.
                if (System.currentTimeMillis() - scheduledExecutionTime() >= 60 * 1000)
                    return;
                int min = 0;
                int hour = 0;
                synchronized (BellRinger.calendar) {
                    BellRinger.calendar.setTime(new Date());
                    min = BellRinger.calendar.get(Calendar.MINUTE);
                    hour = BellRinger.calendar.get(Calendar.HOUR_OF_DAY);
                }

                // The allowed window is inclusive: hours from start through end ring, and other
                // hours return without playing.
                if (ConfigManager.getInstance().isRestrictChime()) {
                    if (hour < ConfigManager.getInstance()
                            .getRestrictChimeStart()
                            || hour > ConfigManager.getInstance()
                                    .getRestrictChimeEnd()) {
                        GlopexMain.getInstance().debug("Skipping ring");
                        return;
                    }
                }

                // Only minute 0 or 30 plays anything, so a run that drifts into another minute
                // stays silent.
                if (min == 0 && ConfigManager.getInstance().isPlayChimeHour()) {
                    GlopexMain.play(ConfigManager.getInstance()
                            .getHourSound());
                }
                else if (min == 30
                        && ConfigManager.getInstance().isPlayChimeHalfHour()) {
                    GlopexMain.play(ConfigManager.getInstance()
                            .getHalfHourSound());
                }
            }
            catch (Throwable t) {
                GlopexMain.getInstance().log("Ringer Failed", t);
            }
        }
    }

    private Ringer ringer = new Ringer();

    /**
     * A daemon thread does not keep the JVM alive. It is static, so every BellRinger shares one
     * timer thread.
     */
    private static Timer timer = new Timer(true);
    private static Calendar calendar = Calendar.getInstance();

}
