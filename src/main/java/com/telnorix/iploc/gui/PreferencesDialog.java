/*
 * Builds a panel of the general settings from ConfigManager's current values, shows it in a modal
 * OK/Cancel dialog, and writes every control back when OK is pressed. The constructor puts each
 * setting into a radio button, check box, spinner model or text field and keeps them in fields, so
 * save() can read them later. Numbers are converted between stored and shown units on the way in
 * and back on the way out. save() checks both format patterns before touching ConfigManager and
 * reports any Throwable as an error event.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.SimpleDateFormat;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The general settings: clock mode, the time table's analog clocks and currency, chimes, ticker
 * refresh, NTP synchronisation, screen lock timeout and the date and time formats. OK writes them
 * back to ConfigManager.
 */
public class PreferencesDialog extends JPanel {
    private JRadioButton tableRB, analogRB, digitalRB;
    private JCheckBox showAnalogCB, currencyCB, chimeHourCB, chimeHalfHourCB,
            restrictCB, ntpStartupCB;
    private SpinnerNumberModel restrictStartM, restrictEndM, tickerM, ntpEveryM,
            lockM;
    private JTextField dateFormatF, timeFormatF;

    public PreferencesDialog() {
        ConfigManager cm = ConfigManager.getInstance();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Clocks
        JPanel clockP = section("glopex.gui.pref.clocks");
        // The ButtonGroup makes the three clock modes exclusive, so at most one is selected.
        ButtonGroup group = new ButtonGroup();
        tableRB = new JRadioButton(cm.getString("glopex.gui.pref.clocktable"));
        analogRB = new JRadioButton(cm.getString("glopex.gui.pref.clockanalog"));
        digitalRB = new JRadioButton(cm.getString("glopex.gui.pref.clockdigital"));
        group.add(tableRB);
        group.add(analogRB);
        group.add(digitalRB);
        // Table is tested first, then analog, and digital is the fallback when neither stored flag
        // is set; save() records digital the same way, as both flags false.
        if (cm.isClockModeTable()) {
            tableRB.setSelected(true);
        } else if (cm.isClockModeAnalog()) {
            analogRB.setSelected(true);
        } else {
            digitalRB.setSelected(true);
        }
        clockP.add(tableRB);
        clockP.add(analogRB);
        clockP.add(digitalRB);
        showAnalogCB = new JCheckBox(cm.getString("glopex.gui.pref.showanalog"),
                cm.isShowAnalogClock());
        clockP.add(showAnalogCB);
        currencyCB = new JCheckBox(cm.getString("glopex.gui.pref.tablecurrency"),
                cm.isTimetableCurrency());
        clockP.add(currencyCB);
        add(clockP);

        // Chimes; the restricted window is inclusive, in hours of the day.
        JPanel chimeP = section("glopex.gui.pref.chimes");
        chimeHourCB = new JCheckBox(cm.getString("glopex.gui.pref.chimehour"),
                cm.isPlayChimeHour());
        chimeP.add(chimeHourCB);
        chimeHalfHourCB = new JCheckBox(cm.getString("glopex.gui.pref.chimehalfhour"),
                cm.isPlayChimeHalfHour());
        chimeP.add(chimeHalfHourCB);
        restrictCB = new JCheckBox(cm.getString("glopex.gui.pref.restrictchime"),
                cm.isRestrictChime());
        chimeP.add(restrictCB);
        // Hours run from 0 to 23; the spinner clamps a stored hour outside that range, e.g. 30
        // shows as 23.
        restrictStartM = model(cm.getRestrictChimeStart(), 0, 23, 1);
        restrictEndM = model(cm.getRestrictChimeEnd(), 0, 23, 1);
        chimeP.add(labelled("glopex.gui.from", restrictStartM));
        chimeP.add(labelled("glopex.gui.to", restrictEndM));
        add(chimeP);

        // Ticker, NTP and lock: stored in ms, hours and ms, shown in seconds, hours and minutes.
        JPanel otherP = section("glopex.gui.pref.general");
        // Integer division drops the milliseconds, e.g. a stored 45500 shows as 45 seconds and is
        // saved back as 45000; the range 0 to 86400 seconds is one day, in steps of 10.
        tickerM = model(cm.getTickerRefresh() / 1000, 0, 86400, 10);
        otherP.add(labelled("glopex.gui.pref.tickerrefresh", tickerM));
        ntpStartupCB = new JCheckBox(cm.getString("glopex.gui.pref.ntpsyncstartup"),
                cm.isNtpSyncStartup());
        otherP.add(ntpStartupCB);
        ntpEveryM = model(cm.getNtpSyncEvery(), 0, 168, 1);
        otherP.add(labelled("glopex.gui.pref.ntpsyncevery", ntpEveryM));
        // The long result of the division is cast to int for the model, e.g. 300000 ms shows as 5
        // minutes; anything under 60000 ms gives 0, which the model raises to the minimum of 1.
        lockM = model((int) (cm.getLockTimeout() / 60000), 1, 1440, 1);
        otherP.add(labelled("glopex.gui.pref.locktimeout", lockM));
        dateFormatF = new JTextField(cm.getDateFormat(), 25);
        otherP.add(labelled("glopex.gui.pref.dateformat", dateFormatF));
        timeFormatF = new JTextField(cm.getTimeFormat(), 25);
        otherP.add(labelled("glopex.gui.pref.timeformat", timeFormatF));
        add(otherP);
    }

    /**
     * A stored value outside the range shown is brought to its nearest end.
     */
    private static SpinnerNumberModel model(int value, int min, int max, int step) {
        // The value is clamped into min..max before the model is built, e.g. value -5 with range
        // 0..23 becomes 0.
        return new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, step);
    }

    private static JPanel section(String key) {
        // Zero rows with two columns lets the grid grow by rows, filling left then right.
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                .getString(key)));
        return p;
    }

    private static JPanel labelled(String key, Object field) {
        JPanel p = new JPanel();
        p.add(new JLabel(ConfigManager.getInstance().getString(key)));
        // A SpinnerNumberModel is wrapped in a new JSpinner, and anything else is cast and added
        // as a component, so a field of another type throws ClassCastException.
        p.add(field instanceof SpinnerNumberModel ? new JSpinner(
                (SpinnerNumberModel) field) : (JComponent) field);
        return p;
    }

    public void showDialog() {
        // A new pane is made on each call, while the controls keep their edited values between
        // showings.
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("glopex.gui.preferences"));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
        // The value is an Integer only when a button was pressed, so closing the window saves
        // nothing.
        if (pane.getValue() instanceof Integer
                && ((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION) {
            save();
        }
    }

    /**
     * Nothing is stored when a date or time pattern is not a valid pattern; the error is reported
     * instead.
     */
    void save() {
        try {
            String dateFormat = dateFormatF.getText().trim();
            String timeFormat = timeFormatF.getText().trim();
            // ICU checks a pattern only when formatting
            new SimpleDateFormat(dateFormat).format(new java.util.Date());
            new SimpleDateFormat(timeFormat).format(new java.util.Date());
            // Both patterns are checked above before any setter runs, so a pattern that fails
            // leaves every setting as it was.
            ConfigManager cm = ConfigManager.getInstance();
            cm.setClockModeTable(tableRB.isSelected());
            // There is no setter for digital mode: with the digital button selected, both flags
            // are stored as false.
            cm.setClockModeAnalog(analogRB.isSelected());
            cm.setShowAnalogClock(showAnalogCB.isSelected());
            cm.setTimetableCurrency(currencyCB.isSelected());
            cm.setPlayChimeHour(chimeHourCB.isSelected());
            cm.setPlayChimeHalfHour(chimeHalfHourCB.isSelected());
            cm.setRestrictChime(restrictCB.isSelected());
            cm.setRestrictChimeStart(restrictStartM.getNumber().intValue());
            cm.setRestrictChimeEnd(restrictEndM.getNumber().intValue());
            // Seconds go back to milliseconds; the maximum of 86400 gives 86,400,000, which fits
            // in an int.
            cm.setTickerRefresh(tickerM.getNumber().intValue() * 1000);
            cm.setNtpSyncStartup(ntpStartupCB.isSelected());
            cm.setNtpSyncEvery(ntpEveryM.getNumber().intValue());
            // The product is taken in long arithmetic, e.g. 1440 minutes becomes 86,400,000 ms.
            cm.setLockTimeout(lockM.getNumber().longValue() * 60000L);
            cm.setDateFormat(dateFormat);
            cm.setTimeFormat(timeFormat);
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "PreferencesDialog unable to save", t);
        }
    }
}
