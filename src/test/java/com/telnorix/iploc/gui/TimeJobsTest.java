/*
 * Tests the stopwatch, the analog clock window and the live time table in this JVM, and checks
 * clock windows in a child JVM. The child runs main through GlopexMainTest.runProgram, and the
 * test asserts on the lines it prints. Thread and repaint activity is observed from outside:
 * threads by comparing snapshots of live threads, and repaints with a counting RepaintManager that
 * is restored afterwards.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.junit.Test;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.GlopexMainTest;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.iploc.util.LocUtil;

/** Time menu jobs: world-time clocks and the stopwatch. */
public class TimeJobsTest {

    /**
     * Job 4: Start, two laps, Stop: two lap rows and their average. Clear, then fitting the empty
     * table's rows keeps their height; Close ends the watch's updater thread.
     */
    @Test
    public void stopwatchRecordsLapsAndAverage() throws Exception {
        // A snapshot of live threads, so the watch's updater can be picked out later as a new
        // thread.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        StopWatch watch = new StopWatch();
        Container pane = watch.getContentPane();
        LocationJobsTest.button(pane, "Start").doClick();
        // Each wait is just over a second, so each lap shows as 0:00:01.
        Thread.sleep(1100);
        LocationJobsTest.button(pane, "Lap").doClick();
        Thread.sleep(1100);
        LocationJobsTest.button(pane, "Lap").doClick();
        LocationJobsTest.button(pane, "Stop").doClick();
        // An empty task on the event thread waits until the work queued by the clicks has run.
        SwingUtilities.invokeAndWait(() -> {
        });
        // Content-pane child 2 is the scroll pane holding the laps table; child 1 holds the
        // labels, whose last label is the average.
        JTable laps = (JTable) ((javax.swing.JScrollPane) pane.getComponent(2)).getViewport()
                .getView();
        assertEquals(2, laps.getRowCount());
        // Read through the cell renderer, because the elapsed-time formatting happens there.
        assertEquals("0:00:01", ((JLabel) laps.getCellRenderer(1, 2).getTableCellRendererComponent(
                laps, laps.getValueAt(1, 2), false, false, 1, 2)).getText());
        StringBuffer labels = new StringBuffer();
        for (java.awt.Component c : ((Container) pane.getComponent(1)).getComponents())
            labels.append(((JLabel) c).getText()).append('|');
        // The average of two laps of about 1.1 s is shown as 0:00:01.
        assertTrue(labels.toString(), labels.toString().endsWith("|0:00:01|"));

        LocationJobsTest.button(pane, "Clear").doClick();
        SwingUtilities.invokeAndWait(() -> {
        });
        // With the table cleared, setMaxRowHeight must leave the row height unchanged.
        int height = laps.getRowHeight();
        ((LapTable) laps).setMaxRowHeight();
        assertEquals(height, laps.getRowHeight());

        Thread updater = null;
        // The updater is the new thread whose stack contains StopWatch$TimeUpdater.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (!before.contains(e.getKey())
                    && Arrays.toString(e.getValue()).contains("StopWatch$TimeUpdater"))
                updater = e.getKey();
        // Close runs on the event thread; the updater then gets up to 2 s to end.
        SwingUtilities.invokeAndWait(watch::close);
        updater.join(2000);
        assertFalse("updater still running after Close", updater.isAlive());
    }

    /** An analog clock window repaints its clock as time passes, and stops once closed. */
    @Test
    public void analogClockTicksUntilClosed() throws Exception {
        final AtomicInteger repaints = new AtomicInteger();
        RepaintManager old = RepaintManager.currentManager(null);
        // Counts dirty regions for any AnalogPanel. The manager is global, so the finally block
        // puts the old one back.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (c instanceof AnalogPanel)
                    repaints.incrementAndGet();
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            AnalogClock clock = new AnalogClock(LocationJobsTest.city("Osaka", "JP", "Japan",
                    "Asia/Tokyo", 34.7f, 135.5f), true);
            // Reset after construction, so only repaints from ticks are counted.
            repaints.set(0);
            Thread.sleep(500);
            assertTrue("no repaint while open", repaints.get() > 0);
            SwingUtilities.invokeAndWait(clock::close);
            // 200 ms lets any tick already under way finish; after that, 500 ms must pass with no
            // repaint.
            Thread.sleep(200);
            repaints.set(0);
            Thread.sleep(500);
            assertEquals("repaints after close", 0, repaints.get());
        } finally {
            RepaintManager.setCurrentManager(old);
        }
    }

    /**
     * Job 3: the live time table lists each clock added at start with its own local time; its
     * ticks reach the table on the event thread, and fitting the rows keeps them row-sized.
     */
    @Test
    public void timeTableShowsEachLocationsLocalTime() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        boolean analog = cm.isShowAnalogClock();
        try {
            // Analog clocks are turned off for this test and the setting is restored in finally.
            cm.setShowAnalogClock(false);
            TimeTable table = new TimeTable(true); // as TimeFrame holds it; addClock adds rows
            table.add(LocationJobsTest.city("Paris", "FR", "France", "Europe/Paris", 48.9f, 2.4f));
            table.add(LocationJobsTest.city("Osaka", "JP", "Japan", "Asia/Tokyo", 34.7f, 135.5f));
            assertEquals(2, table.getRowCount());
            for (int row = 0; row < 2; row++) {
                Location l = (Location) table.getValueAt(row, 0);
                // The location's hh:mm is formatted before and after reading the renderer, so a
                // minute rolling over mid-check is still accepted.
                java.text.SimpleDateFormat local = new java.text.SimpleDateFormat("hh:mm");
                local.setTimeZone(java.util.TimeZone.getTimeZone(l.getTimeZone()));
                String before = local.format(new java.util.Date());
                String shown = ((JLabel) ((Container) new TimeTable.DateRenderer(table)
                        .getTableCellRendererComponent(table, table.getValueAt(row, 1), false,
                                false, row, 1)).getComponent(0)).getText();
                assertTrue(l + " " + shown, shown.startsWith(before)
                        || shown.startsWith(local.format(new java.util.Date())));
                // The expected tooltips are fixed strings, the zones' standard offsets, whatever
                // the season.
                assertEquals(row == 0 ? "GMT +1:00" : "GMT +9:00", ((JLabel) new TimeTable.ZoneRenderer(
                        table).getTableCellRendererComponent(table, l, false, false, row, 2))
                                .getToolTipText());
            }
            final boolean[] offEdt = new boolean[1];
            // Records whether any model event arrives off the event thread; |= keeps it true once
            // set, and the one-second sleep gives the clock time to tick.
            table.getModel().addTableModelListener(e -> offEdt[0] |= !SwingUtilities
                    .isEventDispatchThread());
            Thread.sleep(1000);
            assertFalse("tick fired off the event thread", offEdt[0]);
            // Fitting the rows must keep them row-sized, under 100 px.
            table.setMaxRowHeight();
            assertTrue("row height " + table.getRowHeight(), table.getRowHeight() < 100);
        } finally {
            cm.setShowAnalogClock(analog);
        }
    }

    /**
     * Jobs 1/2 in clock-window mode (slip 1): the program, started in its own JVM, opens a
     * digital clock for the zone passed to addClock, not for the default location, showing that
     * zone's time, and an analog clock whose whole clock panel fits inside its frame. After a
     * theme switch the status bar is still without a title bar.
     */
    @Test
    public void clockWindowShowsTheChosenZone() throws Exception {
        // Runs main in a child JVM and returns its printed output.
        String text = GlopexMainTest.runProgram(TimeJobsTest.class);
        assertTrue(text, text.contains("clock: Asia/Tokyo"));
        // The digital label's text ends in JST, the zone name for Asia/Tokyo.
        assertTrue(text, text.contains(" JST|"));
        // The analog clock's content pane must be 122 × 152.
        assertTrue(text, text.contains("analog clock: 122x152"));
        assertTrue(text, text.contains("status bar: title bar false, time shown true"));
    }

    /** Runs in the child JVM: closes the start dialogs, adds a digital and an analog clock. */
    public static void main(String[] args) throws Exception {
        // With table and analog mode off, the first addClock opens a digital clock window; analog
        // mode is switched on before the second.
        ConfigManager.getInstance().setClockModeTable(false);
        ConfigManager.getInstance().setClockModeAnalog(false);
        JFrame frame = GlopexMainTest.startProgram();
        GlopexDesktop desktop = GlopexMain.getInstance().getDesktop();
        SwingUtilities.invokeAndWait(() -> {
            desktop.addClock(LocUtil.toZoneLocation("Asia/Tokyo"));
            ConfigManager.getInstance().setClockModeAnalog(true);
            desktop.addClock(LocUtil.toZoneLocation("America/Sao_Paulo"));
        });
        // Gives the new clock windows time to lay out and tick.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            for (Object f : desktop.getIframes())
                if (f instanceof DigitalClock)
                    System.out.println("clock: " + ((DigitalClock) f).getGeoLocation().getTimeZone()
                            + " " + ((JLabel) ((DigitalClock) f).getContentPane().getComponent(0))
                                    .getText() + "|");
                else if (f instanceof AnalogClock)
                    System.out.println("analog clock: " + ((AnalogClock) f).getContentPane()
                            .getWidth() + "x" + ((AnalogClock) f).getContentPane().getHeight());
            // Menu 2 of the bar is View; its Themes submenu holds Ruby.
            JMenu view = ((JMenuBar) GlopexMainTest.find(frame.getContentPane(), JMenuBar.class))
                    .getMenu(2);
            ViewJobsTest.item((JMenu) ViewJobsTest.item(view, "Themes"), "Ruby").doClick();
            StatusBar bar = (StatusBar) GlopexMainTest.find(frame.getContentPane(), StatusBar.class);
            bar.validate();
            // A null north pane in the internal frame's UI means the status bar has no title bar.
            System.out.println("status bar: title bar "
                    + (((BasicInternalFrameUI) bar.getUI()).getNorthPane() != null)
                    + ", time shown " + (bar.timeL.isShowing() && bar.timeL.getHeight() > 0));
        });
        // Swing's threads keep the child JVM alive, so it exits explicitly once its lines are
        // printed.
        System.exit(0);
    }
}
