/*
 * Drives the astronomy and prayer panels the way their menu actions do, for one fixed Chicago
 * location, and checks what the user would see: rendered table cells, label and pane texts, a
 * printed page, error events and adhan dialogs. Helpers build the location and Chicago wall-clock
 * instants, gather visible texts recursively, and collect error events from the DispatcherSupport
 * singleton into a queue. Tests that change ConfigManager settings or listeners put them back in
 * finally blocks, because both singletons outlive each test and are shared with later ones.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnorix.iploc.Location;
import com.telnorix.iploc.PrayerTiming;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.ErrorEvent;
import com.telnorix.iploc.event.ErrorListener;
import com.telnorix.iploc.event.PrayersConfigEvent;
import com.telnorix.iploc.event.PrayersConfigListener;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Astronomy jobs 21-27 through the panels their menu actions open, for Chicago (41°52'58"N
 * 87°37'30"W; 2002-09-30: sunrise 06:46, noon 12:40 CDT; Kaaba 48.7° from true north).
 */
public class AstronomyJobsTest {
    /**
     * Test instants are built in this zone so they mean Chicago wall-clock time whatever the JVM's
     * default zone is.
     */
    static final TimeZone CHI = TimeZone.getTimeZone("America/Chicago");

    /**
     * Both coordinates go through the same degree-minute-second helper; the longitude is negated
     * because Chicago lies west of Greenwich.
     */
    static Location chicago() {
        return new Location("CHICAGO", "", "US", "United States", null, "America/Chicago",
                Location.getLatitude(41, 52, 58), -Location.getLatitude(87, 37, 30),
                0.0F, false, null, false, 0.0F, 0.0F, 0L, 0L);
    }

    static Date chicagoTime(int y, int m, int d, int h, int mi) {
        Calendar c = Calendar.getInstance(CHI);
        // clear() zeroes seconds and milliseconds, so the same arguments always give the same
        // instant.
        c.clear();
        // Callers pass 1-based months while Calendar counts from 0, so (2002, 9, 30, 9, 0) means
        // September 30 2002 09:00 CDT.
        c.set(y, m - 1, d, h, mi);
        return c.getTime();
    }

    /** All the texts a user sees in c: labels, text fields and panes. */
    static String texts(Container c) {
        // Each text is followed by '|', so a test can match neighbouring components such as "True
        // North|48° 40'".
        StringBuffer sb = new StringBuffer();
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel) sb.append(((JLabel) k).getText()).append('|');
            // JTextComponent covers text fields, text areas and editor panes alike.
            if (k instanceof javax.swing.text.JTextComponent)
                sb.append(((javax.swing.text.JTextComponent) k).getText()).append('|');
            // Nested panels are searched depth-first, so texts appear in component order.
            if (k instanceof Container) sb.append(texts((Container) k));
        }
        return sb.toString();
    }

    static String cell(javax.swing.JTable t, int row, int col) {
        // Renders through the table's own renderer so the check sees the formatted text, not the
        // raw model value; the renderer must be a JLabel or the cast fails.
        return ((JLabel) t.prepareRenderer(t.getCellRenderer(row, col), row, col)).getText();
    }

    /** Waits up to 5 s for an error event whose text holds want. */
    static boolean reported(BlockingQueue<String> q, String want) throws InterruptedException {
        // poll returns null after 5 s without any event, which ends the loop; non-matching events
        // are consumed and dropped, and each one restarts the 5 s wait.
        for (String e; (e = q.poll(5, TimeUnit.SECONDS)) != null;)
            if (e.contains(want)) return true;
        return false;
    }

    static BlockingQueue<String> errors() {
        // With capacity 10, offer drops extra events instead of blocking the dispatching thread.
        final BlockingQueue<String> q = new ArrayBlockingQueue<String>(10);
        DispatcherSupport.getInstance().addErrorListener(new ErrorListener() {
            public void handleError(ErrorEvent e) {
                // Appending the cause's message lets a test match text from either the event or
                // its exception.
                q.offer(e.message + (e.error != null ? " " + e.error.getMessage() : ""));
            }
        });
        return q;
    }

    @Test
    public void sunAndMoonTimesOnTheLocationsClock() throws Exception {
        AstroPanel p = new AstroPanel();
        p.locsL.add(chicago());
        p.model.setValue(chicagoTime(2002, 9, 30, 9, 0));
        p.calculate();
        // The sunrise cell holds two dates, one from each calculation method; their difference is
        // checked in minutes.
        Object[] rise = (Object[]) p.table.getValueAt(0, 0);
        // slip 5: the second method's sunrise (CalendarAstronomer) agrees with the first
        assertEquals(0, (((Date) rise[1]).getTime() - ((Date) rise[0]).getTime()) / 60000.0, 3);
        assertTrue(cell(p.table, 0, 0), cell(p.table, 0, 0).startsWith("06:4"));
        assertTrue(cell(p.table, 0, 2), cell(p.table, 0, 2).startsWith("12:4"));
        assertEquals("10/21/2002", cell(p.table, 0, 6)); // next full moon: 2002-10-21
    }

    @Test
    public void shadowLengthOfTheChosenMonth() throws Exception {
        ShadowPanel p = new ShadowPanel();
        p.locsL.add(chicago());
        // June 21 at solar noon: sun 71.6° high, so a 10 m pole casts 3.33 m (May 21: 4.0 m)
        p.model.setValue(chicagoTime(2002, 6, 21, 12, 50));
        p.calculate();
        assertEquals(3.33, Double.parseDouble(p.result.getText()), 0.05);
        // At 23:00 the sun is below the horizon, so the panel reports darkness instead of a
        // length.
        p.model.setValue(chicagoTime(2002, 6, 21, 23, 0));
        p.calculate();
        assertEquals("Cannot calculate shadow in dark", p.result.getText());
    }

    @Test
    public void kaabaDirectionIsShownAndNoLocationIsReported() throws Exception {
        KaabaPanel p = new KaabaPanel();
        p.locsL.add(chicago());
        p.calculate();
        // slip 6: the result text is part of the panel
        assertTrue(SwingUtilities.isDescendingFrom(p.text, p));
        String shown = texts(p);
        assertTrue(shown, shown.contains("True North|48° 40'"));
        assertTrue(shown, shown.contains("Direction of the Kaaba from CHICAGO"));
        // The listener is registered before the location is cleared so the error event cannot be
        // missed.
        BlockingQueue<String> errors = errors();
        p.locsL.location = null;
        // doClick goes through the button's action rather than calculate(), so the error path of
        // the menu action is what is tested.
        p.calcB.doClick();
        assertTrue(reported(errors, "Please Select Location"));
    }

    @Test
    public void directionBetweenTwoCities() throws Exception {
        DirectionPanel p = new DirectionPanel();
        BlockingQueue<String> errors = errors();
        p.src = chicago();
        // Only the source city is set, so the first click must report the missing destination.
        p.calculateDirectionB.doClick();
        assertTrue(reported(errors, "Please select second city"));
        p.dst = new Location("LONDON", "", "GB", "United Kingdom", null, "Europe/London",
                51.5074f, -0.1278f, 0.0F, false, null, false, 0.0F, 0.0F, 0L, 0L);
        p.calculateDirectionB.doClick();
        assertTrue(SwingUtilities.isDescendingFrom(p.text, p));
        String shown = texts(p);
        assertTrue(shown, shown.contains("True North|47° 45'")); // great circle Chicago -> London
        assertTrue(shown, shown.contains("From CHICAGO"));
    }

    @Test
    public void monthlyPrayerTimesAndPrint() throws Exception {
        PrayersPanel p = september2002();
        // One row per day of September; row 29 is therefore September 30.
        assertEquals(30, p.table.getRowCount());
        assertEquals("Sep 30 2002", cell(p.table, 29, 0));
        assertTrue(cell(p.table, 29, 2), cell(p.table, 29, 2).startsWith("5:3")); // fajr 05:31
        assertTrue(cell(p.table, 29, 6), cell(p.table, 29, 6).startsWith("6:3")); // maghrib 18:35
        PrayersPrinter printer = new PrayersPrinter(p.title1, p.title2, p.table, true);
        // 612 by 792 points is a US letter page, painted white first so ink() counts only what the
        // printer draws.
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 612, 792);
        g.setColor(Color.black);
        assertEquals(Printable.PAGE_EXISTS, printer.print(g, new PageFormat(), 0));
        // More than 1000 non-white pixels shows the titles and table were actually drawn.
        assertTrue(ink(page) > 1000);
        // The whole month fits on page 0, so page 1 must not exist.
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(page.createGraphics(), new PageFormat(), 1));
    }

    /** The prayers panel's month table for Chicago, September 2002. */
    static PrayersPanel september2002() throws Exception {
        Location chi = chicago();
        PrayersPanel p = new PrayersPanel(chi);
        p.locsL.add(chi);
        // calculate() needs a dialog to work with, so a bare one is supplied.
        p.dialog = new JDialog();
        p.yearL.setListData(new String[] { "2002" });
        p.yearL.setSelectedIndex(0);
        // The list index is 0-based, so 8 selects September.
        p.monthL.setSelectedIndex(8); // September
        p.calculate();
        return p;
    }

    /** Finds 16, 47, 36: the month's table with its location cleared and set again, resized. */
    @Test
    public void prayersTableRelocatedJumadaTwoAndResized() throws Exception {
        PrayersPanel p = september2002(); // 1 Sep 2002 is in Jumada II 1423
        p.table.setLocation((Location) null);
        assertNotNull(cell(p.table, 29, 2)); // the times still render
        p.calculate(); // sets the location again
        assertTrue(cell(p.table, 0, 1), cell(p.table, 0, 1).startsWith("JumI "));
        // every column is wider than 40: cut to 40, they share the rest by their widths
        PrayersTable t = p.table;
        // Preferred widths are recorded before resizing, since they are the lower bounds the
        // resized columns must keep.
        int[] wanted = new int[t.getColumnCount()];
        for (int c = 0; c < wanted.length; c++)
            wanted[c] = PrayersTable.getPreferredWidthForColumn(t,
                    t.getColumnModel().getColumn(c));
        t.setSize(800, 400);
        t.resizeTable(10, 40);
        t.doLayout();
        CalendarJobsTest.assertColumnsFill(t, wanted, 800);
    }

    @Test
    public void prayerTimesLeaveTheLocationOnTheDayAsked() {
        // slip 4: calculate takes 1-based months; 2002-10-15 is still daylight time (UTC-5)
        Location chi = chicago();
        PrayerTiming.calculate(chi, PrayerTiming.CONVENTIONS[0], 2002, 10, 15, 1, 0, 0);
        // Had 10 been read as November, the day would fall after daylight time ended and the
        // offset would be -6 hours instead.
        assertEquals(-5 * 3600000, chi.getOffset());
    }

    static int ink(BufferedImage im) {
        int n = 0;
        for (int x = 0; x < im.getWidth(); x++)
            for (int y = 0; y < im.getHeight(); y++)
                if ((im.getRGB(x, y) & 0xffffff) != 0xffffff) n++;
        return n;
    }

    @Test
    public void prayerSettingsSavedAndAnnounced() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        final BlockingQueue<Boolean> events = new ArrayBlockingQueue<Boolean>(10);
        PrayersConfigListener l = new PrayersConfigListener() {
            public void prayersConfigChanged(PrayersConfigEvent e) {
                // The flag is read when the event arrives, proving the setting was saved before
                // the change was announced.
                events.offer(ConfigManager.getInstance().isPlayAdhan());
            }
        };
        DispatcherSupport.getInstance().addPrayersConfigListener(l);
        try {
            final PrayersConfigPanel p = new PrayersConfigPanel();
            p.jurisCB.setSelectedIndex(2);
            p.hanafiRB.setSelected(true);
            p.adhanCB.setSelected(true);
            // showDialog() blocks until the dialog closes, so it runs on its own thread while the
            // test presses OK.
            new Thread() {
                public void run() {
                    p.showDialog();
                }
            }.start();
            // Waits at most 100 times 50 ms, that is 5 s, for the dialog to appear.
            for (int i = 0; i < 100 && (p.dialog == null || !p.dialog.isShowing()); i++)
                Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JOptionPane op = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, p);
                    // Setting the option pane's value on the event thread closes it as if OK were
                    // clicked.
                    op.setValue(op.getOptions()[0]); // OK
                }
            });
            // slip 14: saving announces the change, which opens/closes the salat frame, once and
            // after every setting is saved
            assertEquals(Boolean.TRUE, events.poll(5, TimeUnit.SECONDS));
            // A second event within a second would mean the change was announced more than once.
            assertNull(events.poll(1, TimeUnit.SECONDS));
            assertEquals(2, cm.getPrayerJurisdictionIndex());
            assertFalse(cm.isAsrModeShafi());
        } finally {
            // Listener and settings are restored even on failure, since both singletons are shared
            // with later tests.
            DispatcherSupport.getInstance().removePrayersConfigListener(l);
            cm.setPrayerJurisdictionIndex(0);
            cm.setAsrModeShafi();
            cm.setPlayAdhan(false);
        }
    }

    /** The adhan dialog shown within a second and a half, closed again; null if none. */
    static String adhanShown() throws Exception {
        // 30 rounds of 50 ms give the 1.5 s limit.
        for (int i = 0; i < 30; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && texts((JDialog) w).contains("It is time")) {
                    String s = texts((JDialog) w);
                    // Disposing the dialog keeps a later call from finding it again.
                    w.dispose();
                    return s;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Find 37: each change of the prayer settings replaces the pending adhan task. */
    @Test
    public void prayerSettingsChangesKeepOneAdhanTask() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        cm.setPlayAdhan(true);
        SalaatFrame f = new SalaatFrame(chicago());
        final List<TimerTask> tasks = new ArrayList<TimerTask>();
        Field timer = SalaatFrame.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(f)).cancel();
        timer.set(f, new Timer(true) {
            public void schedule(TimerTask task, long delay) {
                tasks.add(task);
                super.schedule(task, delay);
            }
        });
        try {
            f.prayersConfigChanged(null);
            f.prayersConfigChanged(null);
            // Each of the two changes schedules one adhan task.
            assertEquals(2, tasks.size());
            // cancel() returns false when the task can no longer run, showing the second change
            // cancelled the first task.
            assertFalse("the first task still waits", tasks.get(0).cancel());
        } finally {
            f.close();
            cm.setPlayAdhan(false);
        }
    }

    @Test
    public void salatFrameAndAdhanStopWhenSwitchedOffOrClosed() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        // The saved location is put back in the finally block.
        Location old = cm.getLocation();
        cm.setLocation(chicago());
        cm.setPlayAdhan(true);
        SalaatFrame f = null;
        try {
            f = new SalaatFrame(chicago());
            // The empty task flushes the event queue, so updates the frame constructor posted are
            // done before its texts are read.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            String shown = texts(f.getContentPane());
            // " AH|" matches the label carrying the Hijri date.
            assertTrue(shown, shown.contains("CHICAGO") && shown.contains(" AH|"));
            assertNotNull(f.getPrayerTimes().getIsha());
            f.refresh(true, false); // the timer at prayer time
            assertTrue(String.valueOf(adhanShown()).contains("prayer in "));
            // slip 13: no adhan once adhan is switched off, nor after the frame closed
            f.close();
            // A fresh frame is needed since the first one is closed.
            f = new SalaatFrame(chicago());
            cm.setPlayAdhan(false);
            f.refresh(true, false);
            assertNull(adhanShown());
            cm.setPlayAdhan(true);
            f.close();
            // Refreshing a closed frame must not show the adhan.
            f.refresh(true, false);
            assertNull(adhanShown());
        } finally {
            f.close();
            cm.setPlayAdhan(false);
            cm.setLocation(old);
        }
    }
}
