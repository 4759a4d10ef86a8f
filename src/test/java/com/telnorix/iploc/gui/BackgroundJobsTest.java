package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import stubs.NtpStandIn;

/** The jobs that run by themselves: chimes and NTP clock synchronisation. */
public class BackgroundJobsTest {

    /** Started at minute 29, the chimes begin at :30 of the same hour, not at the next :00. */
    @Test
    public void chimesStartedAtMinute29RingAtHalfPast() throws Exception {
        // Near the end of a minute, wait, so the UTC minute read below and the schedule computed
        // later fall in the same minute.
        if (System.currentTimeMillis() / 1000 % 60 > 55)
            Thread.sleep(5000);
        BellRinger ringer = new BellRinger();
        Field f = BellRinger.class.getDeclaredField("calendar");
        f.setAccessible(true);
        Calendar calendar = (Calendar) f.get(null);
        TimeZone zone = calendar.getTimeZone();
        int utcMinute = (int) (System.currentTimeMillis() / 60000 % 60);
        // Shifts the UTC minute to 29. At minute 45 the offset is (29 - 45 + 60) % 60 = 44 min,
        // and 45 + 44 = 89, which is minute 29. The +60 keeps the remainder non-negative.
        calendar.setTimeZone(new SimpleTimeZone((29 - utcMinute + 60) % 60 * 60000, "at29"));
        try {
            long delay = ringer.getHalfHourSchedule();
            assertTrue("next chime in " + delay + " ms", delay >= 0 && delay <= 60000);
        } finally {
            // The calendar is static and shared, so its zone is put back.
            calendar.setTimeZone(zone);
        }
    }

    /** Find 33: a chime that runs late leaves the next ones on :00 and :30 (fixed rate). */
    @Test
    public void lateChimeKeepsTheHalfHours() throws Exception {
        Field f = BellRinger.class.getDeclaredField("calendar");
        f.setAccessible(true);
        Calendar calendar = (Calendar) f.get(null);
        TimeZone zone = calendar.getTimeZone();
        // 1798000 ms is 29:58 into an hour. Subtracting the whole seconds now past the hour and
        // adding an hour before the modulo keeps the offset within [0, 1 h).
        long now = System.currentTimeMillis();
        // a zone where it is now hh:29:58, so the first chime comes in 2 s
        calendar.setTimeZone(new SimpleTimeZone((int) ((1798000L - now % 3600000 / 1000 * 1000
                + 3600000) % 3600000), "at29"));
        try {
            Field t = BellRinger.class.getDeclaredField("timer");
            t.setAccessible(true);
            ((Timer) t.get(null)).schedule(new TimerTask() { // the timer thread is busy for 3.5 s
                public void run() {
                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                    }
                }
            }, 0);
            BellRinger ringer = new BellRinger();
            long planned = System.currentTimeMillis() + ringer.getHalfHourSchedule();
            Field r = BellRinger.class.getDeclaredField("ringer");
            r.setAccessible(true);
            TimerTask task = (TimerTask) r.get(ringer);
            // Waits, at most 100 x 100 ms, until the first chime's scheduled time reaches the
            // planned one.
            for (int i = 0; i < 100 && task.scheduledExecutionTime() < planned - 1000; i++)
                Thread.sleep(100);
            // the next chime is half an hour after the planned time, not after the late run
            long late = task.scheduledExecutionTime() - planned;
            // Under fixed-rate scheduling the scheduled time stays on the plan even though the run
            // started about 1.5 s late.
            assertTrue(late + " ms late", Math.abs(late) < 300);
        } finally {
            calendar.setTimeZone(zone);
        }
    }

    /** Find 15: a monthly sync (720 hours) is scheduled; the interval does not overflow. */
    @Test
    public void monthlyNtpSyncIsScheduled() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        int every = cm.getNtpSyncEvery();
        // 720 h is 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647), so the interval must
        // be computed as a long.
        cm.setNtpSyncEvery(720);
        try {
            Field f = NtpSyncher.class.getDeclaredField("syncher");
            f.setAccessible(true);
            // cancel() returns true only for a task that was still scheduled.
            assertTrue(((TimerTask) f.get(new NtpSyncher())).cancel()); // it was scheduled
        } finally {
            cm.setNtpSyncEvery(every);
        }
    }

    /**
     * The startup sync, the periodic sync and the NTP panel set no clock when the server does not
     * answer; the periodic sync sets it when the server answers, and the panel shows the times. Runs in a child JVM with the
     * date stand-in first on PATH, so no clock is ever set.
     */
    @Test
    public void ntpSetsTheClockOnlyWhenTheServerAnswers() throws Exception {
        File dates = File.createTempFile("glopex-date", ".txt");
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dglopex.home=" + Files.createTempDirectory("glopex-ntp"), "-cp",
                System.getProperty("java.class.path"), BackgroundJobsTest.class.getName());
        // Put first on PATH, so the date command in stubs/bin is found before the system one.
        pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + ":" + System.getenv("PATH"));
        pb.environment().put("GLOPEX_DATE_FILE", dates.getPath());
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // readAllBytes returns only at end of stream, so the child has usually ended before this
        // wait.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(out, out.contains("Server time: ") && out.contains("Your clock is correct."));
        List lines = Files.readAllLines(dates.toPath());
        // Exactly one clock setting, from the answered periodic sync; the unanswered attempts must
        // record none.
        assertEquals(lines.toString(), 1, lines.size());
        long set = Long.parseLong(((String) lines.get(0)).split(" ")[0]);
        // The first field is seconds since the epoch and must lie within a minute of now.
        assertTrue(lines.toString(), Math.abs(set * 1000 - System.currentTimeMillis()) < 60000);
    }

    /**
     * The child JVM: failures first (asked at 0.0.0.0, the stand-in answers from 127.0.0.1, which
     * the client refuses at once), then one answered sync.
     */
    public static void main(String[] args) throws Exception {
        try {
            // If the port is taken, the server already listening there answers instead.
            new NtpStandIn(NtpStandIn.PORT).start();
        } catch (BindException e) {
            // one runs already
        }
        ConfigManager.getInstance().setNtpServer("0.0.0.0");
        ConfigManager.getInstance().setNtpSyncStartup(true);
        GlopexMain.getInstance(); // the startup sync, on a pool thread
        new NtpSyncher.Syncher().run();
        NtpPanel panel = new NtpPanel();
        panel.locsL.add(new com.telnorix.iploc.Location("PARIS", null, "FR", "France", null,
                "Europe/Paris", 48.86f, 2.35f, 0, true, null, true, 1, 1, 0, 0));
        panel.server = "0.0.0.0";
        panel.calculate();
        ConfigManager.getInstance().setNtpServer("127.0.0.1");
        new NtpSyncher.Syncher().run();
        panel.server = "127.0.0.1"; // job 6: the panel asks the answering server
        panel.calculate();
        System.out.println("ntp panel: " + panel.htmlPane.getText());
        // Leaves the startup sync's pool thread time to finish before the exit.
        Thread.sleep(500); // the startup sync's thread
        // Ends the JVM even while pool and timer threads still run.
        System.exit(0);
    }
}
