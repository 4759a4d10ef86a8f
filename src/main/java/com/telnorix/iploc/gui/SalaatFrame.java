/*
 * Shows today's five prayer times plus sunrise for one location in an undecorated internal frame,
 * and drives the adhan schedule. refresh computes the times on whichever thread calls it and picks
 * the nearest future prayer. It then replaces the pending TimerTask with one that calls
 * refresh(true, false) at that moment, may start the adhan dialog, and finally passes the next
 * prayer's index to _refresh on the Swing event thread, which rebuilds the labels. The times field
 * is shared by the calling thread, the timer thread and the event thread. Closing the frame
 * cancels the timer, so nothing further is scheduled.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.IslamicCalendar;
import com.telnorix.gui.FixedInternalFrame;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.PrayerTiming;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.PrayersConfigEvent;
import com.telnorix.iploc.event.PrayersConfigListener;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyVetoException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * This class implements display window for salaat times
 * (Fajr, Zuhr, Asr, Maghrib and Ishaa). It also controls scheduling of Adhan by
 * retrieving next prayer time and scheduling the exact time when
 * user need to listen to Adhan.
 * 
 */
public class SalaatFrame extends FixedInternalFrame implements
        PrayersConfigListener {

    /*
     * Indices of the five daily prayers, matching the order of PRAYERS.
     */
    public final static int FAJR = 0;
    public final static int ZUHR = 1;
    public final static int ASR = 2;
    public final static int MAGHRIB = 3;
    public final static int ISHA = 4;
    /**
     * Names used in debug output, indexed by the constants above; refresh also uses the array
     * length as the modulus when stepping back from the next prayer to the one just reached.
     */
    public final static String[] PRAYERS = new String[] { "FAJR", "ZUHR", "ASR",
            "MAGHRIB", "ISHA", };
    /**
     * Single timer shared by every scheduled refresh; each refresh replaces the pending task,
     * next; close() cancels them all.
     */
    private Timer timer = new Timer();
    /**
     * Task now pending on timer, or null before the first schedule; refresh cancels it before
     * scheduling a replacement, so at most one such task waits at a time.
     */
    private TimerTask next;
    /**
     * Time in milliseconds when the last adhan was started; it starts at 0, so the first
     * timer-driven call always passes the 30-minute guard in refresh.
     */
    private long lastAdhan;
    /**
     * Number of frames constructed in this JVM; increment prints a trace once it passes 1, and
     * nothing in this class decreases it.
     */
    private static int count;
    private Location location; // current location for prayers

    /**
     * Rejects a null location, registers a close hook, hides the title bar and shows the frame,
     * then runs a first refresh that schedules the next adhan before subscribing to prayer config
     * changes.
     */
    public SalaatFrame(final Location location) {
        super(ConfigManager.getInstance().getString("glopex.gui.cursalatTimes"), false, false,
                false, false, 80.0f, 0.0f, 19.0f, 20.0f);
        if (location == null) {
            throw new IllegalArgumentException("Null location");
        } else {
            this.location = location;
        }
        SalaatFrame.increment();
        addInternalFrameListener(new InternalFrameListener() {

            public void internalFrameActivated(InternalFrameEvent e) {
            }

            // Closing the frame stops the shared timer, so no further refresh or adhan fires from
            // it.
            public void internalFrameClosed(InternalFrameEvent e) {
                close();
            }

            public void internalFrameClosing(InternalFrameEvent e) {
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
            }

            public void internalFrameDeiconified(InternalFrameEvent e) {
            }

            public void internalFrameIconified(InternalFrameEvent e) {
            }

            public void internalFrameOpened(InternalFrameEvent e) {

            }

        });
        this.setRequestFocusEnabled(true);
        ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        setVisible(true);
        
        
        // Computes times and schedules the first timer task right away; playAdhan is false, so
        // nothing sounds at construction.
        refresh(false, true);
        DispatcherSupport.getInstance().addPrayersConfigListener(this);
        this.setBounds(200, 200, 200, 200);
    }

    /**
     * Each config change schedules a timer task in place of the pending one.
     */
    public void prayersConfigChanged(PrayersConfigEvent evt) {
        this.refresh(false, true);
    }

    /**
     * This method refreshes display and schedules next adhan if schedule
     * parameter is set to true.
     * 
     * @param playAdhan -
     *            set this to true to play adhan
     * @param schedule -
     *            set this to true to schedule next adhan
     */
    public void refresh(boolean playAdhan, boolean schedule) {
        // Captured only to report how long the calculation took in the debug line.
        final long start = System.currentTimeMillis();

        // Stays -1 when scheduling is skipped (adhan off in config, frame closed, or both flags
        // false) or an error occurs; newLabel then greys labels by clock time instead of by index.
        int nextPrayer = -1;

        try {
            // Nothing can be computed without both coordinates, so the frame hides and the method
            // returns before any timer task or display update is queued.
            if (location == null 
            		|| location.isNull() 
            		|| !location.hasLatitude()
            		|| !location.hasLongitude()) {
                this.setVisible(false);
                return;
            }
            final long nowTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(nowTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            // Fixed arguments passed unchanged to PrayerTiming.calculate for both today's and the
            // next day's calculation.
            int timeZone = 1;
            int DST = 1;
            int method = 1;
            // Assigned to the shared field before the day check, so if the next-day calculation
            // throws, today's times stay in place for the display.
            times = PrayerTiming.calculate(location, null, year, month, day,
                    timeZone, DST, method);
            final long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            location.updateTime();
            // Once Isha has passed, every prayer of today is behind, so times switch to tomorrow;
            // e.g. at 22:00 with Isha at 20:30 the scan below picks tomorrow's Fajr.
            if (now > times.getIsha().getTime()) {
                // advance to next day
                calendar.add(Calendar.DATE, 1);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DATE);

                times = PrayerTiming.calculate(location, null, year, month, day,
                        timeZone, DST, method);
            }

            // The same config flag, read again in _refresh, decides which Asr time is shown, so
            // the scheduled and displayed Asr agree unless the setting changes in between.
            final boolean asrModeShafi = ConfigManager.getInstance()
                    .isAsrModeShafi();
            // Each branch keeps the smallest positive delay, so after the chain delay holds
            // the milliseconds until the next prayer and nextPrayer its index. Example: at 13:00
            // with Zuhr at 12:30 and Asr at 15:45, Fajr and Zuhr are skipped and delay ends as
            // 2h45m for ASR.
            if ((playAdhan || schedule) && !isClosed()
                    && ConfigManager.getInstance().isPlayAdhan()) {
                /*
                 * go through all prayers and see which prayer time is coming
                 * next. The next prayer can either be today or today+1 day for
                 * Fajr time
                 */
                long delay = Long.MAX_VALUE;
                // delay starts at Long.MAX_VALUE so any future time wins; Fajr needs no comparison
                // because it is the first candidate.
                if (times.getFajr().getTime() > now) {
                    delay = times.getFajr().getTime() - now;
                    nextPrayer = FAJR;
                }
                long zuhr = Long.MAX_VALUE;
                if (times.getZuhr().getTime() > now) {
                    // Math.min leaves zuhr equal to delay when Zuhr is later, and the strict
                    // less-than test then keeps the earlier prayer, including on ties.
                    zuhr = Math.min(delay, times.getZuhr().getTime() - now);
                    if (zuhr < delay) {
                        delay = zuhr;
                        nextPrayer = ZUHR;
                    }
                }
                long asr = Long.MAX_VALUE;
                // Only the Asr variant chosen in config takes part in the search.
                if (asrModeShafi) {
                    if (times.getAsrShafi().getTime() > now) {
                        asr = Math.min(delay, times.getAsrShafi().getTime() - now);
                        if (asr < delay) {
                            delay = asr;
                            nextPrayer = ASR;
                        }
                    }
                } else {
                    if (times.getAsrHanafi().getTime() > now) {
                        asr = Math.min(delay, times.getAsrHanafi().getTime() - now);
                        if (asr < delay) {
                            delay = asr;
                            nextPrayer = ASR;
                        }
                    }
                }
                long maghrib = Long.MAX_VALUE;
                if (times.getMaghrib().getTime() > now) {
                    maghrib = Math.min(delay, times.getMaghrib().getTime() - now);
                    if (maghrib < delay) {
                        delay = maghrib;
                        nextPrayer = MAGHRIB;
                    }
                }
                long isha = Long.MAX_VALUE;
                if (times.getIsha().getTime() > now) {
                    isha = Math.min(delay, times.getIsha().getTime() - now);
                    if (isha < delay) {
                        delay = isha;
                        nextPrayer = ISHA;
                    }
                }

                GlopexMain
                        .getInstance()
                        .debug(
                                "**** SalatFrame scheduling next adhan for "
                                        + PRAYERS[nextPrayer] + " in "
                                        + DateUtil.toElapsedString(delay) + " ("
                                        + delay + ") now " + new Date(now)
                                        + ", l.time " + location.getTime()
                                        + ", elapsed "
                                        + (System.currentTimeMillis() - start));
                // The timer fires at the prayer time and calls refresh(true, false), which plays
                // the adhan and schedules the following prayer. A pending task is cancelled first.
                if (next != null)
                    next.cancel();
                timer.schedule(next = new TimerTask() {
                    public void run() {
                        refresh(true, false);
                    }
                }, delay);

                // Only the timer task passes playAdhan=true; construction and config changes call
                // with (false, true) and only reschedule.
                if (playAdhan) {
                    // Guard window of 1000*60*30 = 1,800,000 ms: a second trigger inside it logs a
                    // trace and returns without sounding or updating the display, though the new
                    // timer task is already scheduled.
                    if ((now - lastAdhan) < (1000L * 60 * 30)) {
                        GlopexMain.getInstance().debug(
                                "Internal error playing adhan last adhan "
                                        + new Date(lastAdhan) + ", now "
                                        + new Date(now), new Exception("ST"));
                        return;
                    }
                    // Stamped before the dialog starts, so even a failed dialog blocks another
                    // adhan for 30 minutes.
                    lastAdhan = now;
                    // When the timer fires, the prayer just reached is already past, so nextPrayer
                    // points one step ahead and the adhan is for the one before; e.g. nextPrayer
                    // ASR (2) gives ZUHR (1), and FAJR (0), which is tomorrow's Fajr after Isha,
                    // gives ISHA.
                    final int prayer = nextPrayer == 0 ? ISHA : Math
                            .abs((nextPrayer - 1) % PRAYERS.length);
                    GlopexMain.getInstance().debug(
                            "SalatFrame invoking adhan for " + prayer + ", next " 
                            + nextPrayer + ":" + PRAYERS[nextPrayer]);
                    // The pool thread only queues the dialog onto the event thread; failures at
                    // either stage are logged and never reach the timer thread.
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        SwingUtilities
                                                .invokeLater(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            new AdhanPanel(prayer)
                                                                    .showDialog();
                                                        } catch (Throwable e) {
                                                            GlopexMain
                                                                    .getInstance()
                                                                    .log(
                                                                            "Failed to play adhan",
                                                                            e);
                                                        }
                                                    }
                                                });
                                    } catch (Throwable e) {
                                        GlopexMain.getInstance().log(
                                                "Failed to play adhan", e);
                                    }
                                }
                            });

                }
            }
        } catch (Throwable e) {
            // Any calculation or scheduling error is reported through the dispatcher, and
            // execution still continues to the display update below with whatever times holds.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to calculate prayer times", e);
        }

        // update prayer times
        final int n = nextPrayer;
        // The rebuild goes to the event thread because refresh may be running on the timer thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _refresh(n);
            }
        });
    }

    /**
     * Formats the time in the location's zone and colours it: with both indices known, earlier
     * prayers turn gray, the next one red and later ones keep the default colour. Sunrise (-1) or
     * an unknown next prayer instead greys any time already past.
     */
    private JLabel newLabel(Date date, int prayer, int nextPrayer) {
        // The formatters are static fields of PrayersTable, so the zone is set again on each call
        // before formatting.
        PrayersTable.timeF.setTimeZone(location.getTz());
        PrayersTable.dateF.setTimeZone(location.getTz());
        JLabel label = new JLabel(PrayersTable.timeF.format(date));
        label.setToolTipText(PrayersTable.dateF.format(date));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setOpaque(true);
        if (prayer >= 0 && nextPrayer >= 0) {
            if (prayer < nextPrayer) {
                label.setForeground(Color.gray);
            } else if (prayer == nextPrayer) {
                label.setForeground(Color.red);
            }
        } else {
            final long now = System.currentTimeMillis();
            if (date.getTime() < now) {
                label.setForeground(Color.gray);
            }
        }
        return label;
    }

    /**
     * Rebuilds the whole content pane from times, so it must run on the event thread.
     */
    private void _refresh(int nextPrayer) {

        try {
            // Turning adhan off in config hides the whole frame, not just the sound.
            if (!ConfigManager.getInstance().isPlayAdhan()) {
                this.setVisible(false);
                return;
            }
            // times stays null until a calculation succeeds, e.g. when the first refresh failed.
            if (times == null) {
                return;
            }
            final boolean asrModeShafi = ConfigManager.getInstance()
                    .isAsrModeShafi();

            final Container c = getContentPane();
            // Everything is removed and rebuilt on each call, so no label is kept between
            // refreshes.
            c.removeAll();
            c.setLayout(new BorderLayout());
            JLabel lab = new JLabel(location.getDisplayLocation());
            lab.setToolTipText(location.getLatitudeString() + " / "
                    + location.getLongitudeString());
            c.add(lab, BorderLayout.SOUTH);
            lab = new JLabel(getIslamicDate());
            lab.setToolTipText(getGregDate());
            c.add(lab, BorderLayout.NORTH);
            final JPanel panel = new JPanel();
            // Six rows of name/time pairs in order: Fajr, Sunrise, Zuhr, Asr, Maghrib, Isha.
            panel.setLayout(new GridLayout(6, 2));
            panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.fajr")));
            panel.add(newLabel(times.getFajr(), FAJR, nextPrayer));
            panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.sunrise")));
            // Sunrise has no prayer index, so -1 makes newLabel grey it only once it has passed.
            panel.add(newLabel(times.getSunrise(), -1, -1));
            panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.zuhr")));
            panel.add(newLabel(times.getZuhr(), ZUHR, nextPrayer));
            panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.asr")));
            if (asrModeShafi) {
                panel.add(newLabel(times.getAsrShafi(), ASR, nextPrayer));
            } else {
                panel.add(newLabel(times.getAsrHanafi(), ASR, nextPrayer));
            }
            panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.maghrib")));
            panel.add(newLabel(times.getMaghrib(), MAGHRIB, nextPrayer));
            panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.isha")));
            panel.add(newLabel(times.getIsha(), ISHA, nextPrayer));
            c.add(panel, BorderLayout.CENTER);
            // validate lays out the newly added children after removeAll; without it the repaint
            // could show stale layout.
            c.validate();
            c.repaint();

            if (ConfigManager.getInstance().isPlayAdhan()) {
                this.setVisible(true);
                this.requestFocus();
            }
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to calculate prayer times", e);
        }
    }

    /**
     * May be null before the first successful calculation, and holds tomorrow's times once today's
     * Isha has passed.
     */
    public PrayerTiming.Times getPrayerTimes() {
        return times;
    }

    /**
     * Written by refresh on whichever thread calls it and read by _refresh on the event thread.
     */
    private PrayerTiming.Times times;

    /**
     * Cancels the timer, which discards its pending task and ends its thread, then marks the frame
     * closed; a veto is reported as an error event instead of being thrown.
     */
    protected synchronized void close() {
        timer.cancel();
        try {
            setClosed(true);
        } catch (PropertyVetoException e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to close window", e);
        }
    }

    /**
     * Builds "day month year AH" from the location's Islamic calendar, with month names in the
     * configured locale; e.g. day 3 of year 1445 gives "3 <month name> 1445 AH".
     */
    protected String getIslamicDate() {
        final IslamicCalendar calendar = location.newIslamicCalendar();
        calendar.setTime(new Date());
        final DateFormatSymbols dfs = new DateFormatSymbols(calendar,
            ConfigManager.getInstance().getLocale());
        String month = dfs.getMonths()[calendar.get(Calendar.MONTH)];
        // Jumada II, index 5 of the Islamic calendar, gets an "I" suffix added to its month name.
        if (calendar.get(Calendar.MONTH) == IslamicCalendar.JUMADA_2) {
            month += "I";
        }
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DATE);
        return day + " " + month + " " + year + " AH";
    }

    /**
     * Same format from the location's Gregorian calendar with an "AD" suffix; _refresh uses it as
     * the tooltip of the Islamic date label.
     */
    protected String getGregDate() {
        final Calendar calendar = location.newGregorianCalendar();
        calendar.setTime(new Date());
        final DateFormatSymbols dfs = new DateFormatSymbols(calendar,
            ConfigManager.getInstance().getLocale());
        final int day = calendar.get(Calendar.DATE);
        final String month = dfs.getMonths()[calendar.get(Calendar.MONTH)];
        final int year = calendar.get(Calendar.YEAR);
        return day + " " + month + " " + year + " AD";
    }

    /**
     * Synchronized on the class so concurrent constructions count correctly; from the second frame
     * on, a trace is printed but construction still continues.
     */
    private static synchronized void increment() {
        SalaatFrame.count++;
        if (SalaatFrame.count > 1) {
            new Exception("Multiple instnaces of Salatframe").printStackTrace();
        }
    }
}
