package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Date calculator: the difference between two dates, and a date plus or minus a number of days,
 * weeks, months or years. Both results follow every change of the inputs.
 */
public class DateCalcDialog extends JPanel {
    /**
     * Calendar fields of the period units, in the order of the unit combo box.
     */
    static final int[] UNITS = { Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR,
            Calendar.MONTH, Calendar.YEAR };
    /**
     * Message keys of the unit combo box, index for index with UNITS; the selected index is passed
     * to add() as an index into UNITS, so both arrays must keep the same order and length.
     */
    static final String[] UNIT_KEYS = { "glopex.gui.days", "glopex.gui.weeks",
            "glopex.gui.months", "glopex.gui.years" };

    private SpinnerDateModel fromM, toM, baseM;
    private SpinnerNumberModel amountM;
    private JComboBox unitCB;
    private JLabel diffL, resultL;
    private DateFormat dateF = DateFormat.getDateInstance(DateFormat.FULL,
            ConfigManager.getInstance().getLocale());

    public DateCalcDialog() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                update();
            }
        };

        // Difference between two dates
        JPanel diffP = new JPanel(new FlowLayout());
        diffP.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("glopex.gui.datediff")));
        diffP.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.from")));
        // No lower or upper bound, and the spinner arrows step by one day.
        fromM = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH);
        diffP.add(dateSpinner(fromM, cl));
        diffP.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.to")));
        toM = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH);
        diffP.add(dateSpinner(toM, cl));
        diffL = new JLabel();
        diffP.add(diffL);
        add(diffP);

        // A date plus or minus a period; a negative amount goes back in time.
        JPanel addP = new JPanel(new FlowLayout());
        addP.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("glopex.gui.dateadd")));
        addP.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.date")));
        baseM = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH);
        addP.add(dateSpinner(baseM, cl));
        addP.add(new JLabel("+/-"));
        amountM = new SpinnerNumberModel(0, -100000, 100000, 1);
        JSpinner amountS = new JSpinner(amountM);
        amountS.addChangeListener(cl);
        addP.add(amountS);
        unitCB = new JComboBox();
        for (int i = 0; i < UNIT_KEYS.length; i++) {
            unitCB.addItem(ConfigManager.getInstance().getString(UNIT_KEYS[i]));
        }
        // Registered after the items are added, because the first addItem selects its item and
        // fires an action event, and update() would then run before resultL and the other fields
        // exist.
        unitCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        addP.add(unitCB);
        resultL = new JLabel();
        addP.add(resultL);
        add(addP);
        // Fills both labels once; the listeners only fire on later changes. It must come last,
        // since update() reads every model and label.
        update();
    }

    private JSpinner dateSpinner(SpinnerDateModel m, ChangeListener cl) {
        JSpinner s = new JSpinner(m);
        // Dates only: the time of day plays no part in either calculation.
        s.setEditor(new JSpinner.DateEditor(s, ((java.text.SimpleDateFormat) DateFormat
                .getDateInstance(DateFormat.MEDIUM, ConfigManager.getInstance()
                        .getLocale())).toPattern()));
        s.addChangeListener(cl);
        return s;
    }

    private void update() {
        // Argument order of the message is total days, then years, months and days.
        int[] d = difference(fromM.getDate(), toM.getDate());
        diffL.setText(ConfigManager.getInstance().messageFormatWithKey(
                "glopex.gui.datediffresult",
                new Object[] { new Integer(d[3]), new Integer(d[0]),
                        new Integer(d[1]), new Integer(d[2]) }));
        resultL.setText(dateF.format(add(baseM.getDate(), amountM.getNumber()
                .intValue(), unitCB.getSelectedIndex())));
    }

    /**
     * Calendar difference from one day to another: {years, months, days, total days}. Whole
     * months are counted first, then the days left; all four are negative when to is before
     * from. E.g. 2000-01-15 to 2003-03-20 gives {3, 2, 5, 1160}.
     */
    static int[] difference(Date from, Date to) {
        // Works on the ordered pair and negates every field, so a reversed pair gives the same
        // magnitudes with a minus sign.
        if (to.before(from)) {
            int[] r = difference(to, from);
            for (int i = 0; i < r.length; i++) {
                r[i] = -r[i];
            }
            return r;
        }
        Calendar a = day(from), b = day(to);
        // Month count from the year and month fields alone. E.g. 2001-01-31 to 2001-03-01 gives 2,
        // but Jan 31 plus 2 months is Mar 31, which is after Mar 1, so it drops to 1.
        int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12
                + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
        Calendar c = (Calendar) a.clone();
        c.add(Calendar.MONTH, months);
        if (c.after(b)) {
            months--;
            // Added again from the start date rather than stepping c back, so the day is clamped
            // from the original day. In the example above, Jan 31 plus 1 month gives Feb 28,
            // leaving 1 day: {0, 1, 1, 29}.
            c = (Calendar) a.clone();
            c.add(Calendar.MONTH, months);
        }
        // months is never negative here, so / and % split it cleanly into years and months.
        return new int[] { months / 12, months % 12, days(c, b), days(a, b) };
    }

    /**
     * The date moved by amount units (an index into UNITS); months and years keep the day of the
     * month where it exists, e.g. January 31 plus one month is the last day of February.
     */
    static Date add(Date date, int amount, int unit) {
        // Default time zone; the time of day is carried over unchanged. A WEEK_OF_YEAR step moves
        // the date by 7 days.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(UNITS[unit], amount);
        return c.getTime();
    }

    /**
     * Midnight in the default time zone, so two times on the same day are 0 days apart.
     */
    private static Calendar day(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Rounded, so a daylight-saving day of 23 or 25 hours still counts as one day.
     */
    private static int days(Calendar a, Calendar b) {
        // 86400000 is the number of milliseconds in 24 hours.
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Modal: returns only after the dialog is closed. The same panel and its inputs are reused on
     * each showing.
     */
    public void showDialog() {
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[] { ConfigManager
                        .getInstance().getString("glopex.gui.close") });
        JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("glopex.gui.calcdate"));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
    }
}
