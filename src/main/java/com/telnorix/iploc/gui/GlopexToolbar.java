/*
 * Builds the main toolbar with one button per action class, added in a fixed left-to-right order.
 * Each button gets a CursorAdapter that shows a hand cursor while the mouse is over it. Some
 * buttons depend on state read at construction: the buy button appears only under a demo license,
 * the prayer and Kaaba buttons only when adhan playing is enabled, and a memory bar only in debug
 * mode. The stopwatch and exit buttons always come last.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericToolBar;
import com.telnorix.iploc.gui.actions.AirportDistanceAction;
import com.telnorix.iploc.gui.actions.AlarmAction;
import com.telnorix.iploc.gui.actions.AppointmentAction;
import com.telnorix.iploc.gui.actions.AstroAction;
import com.telnorix.iploc.gui.actions.BuyAction;
import com.telnorix.iploc.gui.actions.CalendarAction;
import com.telnorix.iploc.gui.actions.CountryInfoAction;
import com.telnorix.iploc.gui.actions.DateCalcAction;
import com.telnorix.iploc.gui.actions.DirectionAction;
import com.telnorix.iploc.gui.actions.ExitAction;
import com.telnorix.iploc.gui.actions.FavoriteLocationAction;
import com.telnorix.iploc.gui.actions.ForexAction;
import com.telnorix.iploc.gui.actions.KaabaFinderAction;
import com.telnorix.iploc.gui.actions.MetricAction;
import com.telnorix.iploc.gui.actions.NtpAction;
import com.telnorix.iploc.gui.actions.PrayersAction;
import com.telnorix.iploc.gui.actions.ShadowAction;
import com.telnorix.iploc.gui.actions.StocksAction;
import com.telnorix.iploc.gui.actions.StopWatchAction;
import com.telnorix.iploc.gui.actions.WeatherAction;
import com.telnorix.iploc.gui.actions.WorldTimeByLocationAction;
import com.telnorix.iploc.gui.actions.WorldTimeByTimeZoneAction;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class GlopexToolbar extends GenericToolBar {
    public GlopexToolbar() {

        // Client property read by look-and-feels that support it, asking for rollover-style
        // buttons.
        this.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        JButton tmp = null;
        // add returns the JButton it created for the action, and the cursor adapter attaches to
        // that button.
        tmp = add(new WorldTimeByTimeZoneAction());
        // The adapter is not stored anywhere. It registers itself as a listener in its
        // constructor, and the button's listener list keeps it alive.
        new CursorAdapter(tmp);

        tmp = add(new WorldTimeByLocationAction());
        new CursorAdapter(tmp);

        tmp = add(new FavoriteLocationAction());
        new CursorAdapter(tmp);

        tmp = add(new CalendarAction());
        new CursorAdapter(tmp);

        tmp = add(new CountryInfoAction());
        new CursorAdapter(tmp);

        tmp = add(new AstroAction());
        new CursorAdapter(tmp);

        tmp = add(new AirportDistanceAction());
        new CursorAdapter(tmp);

        tmp = add(new WeatherAction());
        new CursorAdapter(tmp);

        tmp = add(new ForexAction());
        new CursorAdapter(tmp);

        tmp = add(new MetricAction());
        new CursorAdapter(tmp);

        tmp = add(new NtpAction());
        new CursorAdapter(tmp);

        tmp = add(new AppointmentAction());
        new CursorAdapter(tmp);

        tmp = add(new AlarmAction());
        new CursorAdapter(tmp);

        tmp = add(new DateCalcAction());
        new CursorAdapter(tmp);

        tmp = add(new StocksAction());
        new CursorAdapter(tmp);

        tmp = add(new DirectionAction());
        new CursorAdapter(tmp);

        tmp = add(new ShadowAction());
        new CursorAdapter(tmp);

        // These conditions are checked only once, here. A later license or config change does not
        // add or remove buttons.
        if (LicenseManager.isDemoLicense()) {
            tmp = add(new BuyAction());
            new CursorAdapter(tmp);
        }

        if (ConfigManager.getInstance().isPlayAdhan()) {
            tmp = add(new PrayersAction());
            new CursorAdapter(tmp);

            tmp = add(new KaabaFinderAction());
            new CursorAdapter(tmp);
        }
        if (ConfigManager.getInstance().isDebug()) {
            // MemoryBar gets no CursorAdapter, unlike every action button.
            add(new MemoryBar());
        }
        tmp = add(new StopWatchAction());
        new CursorAdapter(tmp);

        tmp = add(new ExitAction());
        new CursorAdapter(tmp);
    }

    /**
     * Swaps in a hand cursor while the pointer is over one component and puts the earlier cursor
     * back on exit. The earlier cursor is kept in that component's own client properties under
     * CURSOR_KEY, so the adapters share no state.
     */
    static class CursorAdapter implements MouseListener {
        static final String CURSOR_KEY = "glopex.gui.cursorKey";
        JComponent comp;

        CursorAdapter(JComponent comp) {
            this.comp = comp;
            this.comp.addMouseListener(this);
        }


        /**
         * Empty methods satisfy the MouseListener interface; only enter and exit do anything.
         */
        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            Cursor cursor = comp.getCursor();
            // Saved before the change so that mouseExited can restore it.
            comp.putClientProperty(CURSOR_KEY, cursor);
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }


        public void mouseExited(MouseEvent e) {
            Cursor cursor = comp.getCursor();
            Cursor cursorToRestore = (Cursor) comp.getClientProperty(CURSOR_KEY);
            // Nothing is restored if entry never stored a cursor.
            if (cursorToRestore != null) {
                // Restores only if the cursor is still null or the hand set on entry; predefined
                // cursors are shared instances, so == recognizes it. If other code changed the
                // cursor in the meantime, that change is left alone.
                if (cursor == null || cursor == Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)) {
                    comp.setCursor(cursorToRestore);
                }
            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }
}
