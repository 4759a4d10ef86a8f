/*
 * Shows one month of prayer times for the selected location in either the Gregorian (AD) or
 * Islamic (AH) calendar, with a print button for the computed table. refresh() fills the year and
 * month lists for the chosen calendar around the current date. calculate() turns the selected year
 * and month into a start and an end instant, fills the PrayersTable with one PrayerTiming.Times
 * per Gregorian day in that span, and builds the titles used by the label and by print(). The
 * calendars, the range and the titles are fields shared between these methods, so calculate() has
 * to run before printing, and the print button starts disabled.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.IslamicCalendar;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.PrayerTiming;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.PrayersConfigEvent;
import com.telnorix.iploc.event.PrayersConfigListener;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class PrayersPanel extends AbstractLocationPanel implements
        PrayersConfigListener {
    protected JLabel titleL;
    protected String title;
    /**
     * title1 (location) and title2 (months and years) are the two header lines handed to
     * PrayersPrinter; title joins both for the label.
     */
    protected String title1;
    protected String title2;

    protected JButton printB;
    protected PrayersTable table;
    protected ArrayList list;
    protected JRadioButton adRB;
    protected JRadioButton ahRB;
    protected JList yearL;
    protected JList monthL;
    protected DateFormatSymbols gregSymbols;
    protected DateFormatSymbols islSymbols;
    /**
     * The Gregorian calendar for the location; calculate also uses it as the day iterator in both
     * calendar modes.
     */
    protected Calendar locCal;
    protected IslamicCalendar islCal;
    protected Date startOfMonth;
    protected Date endOfMonth;

    public PrayersPanel(Location loc) throws IOException,
            ClassNotFoundException {
        super();

        // Both calendars come from the location and start at the current instant, so refresh can
        // preselect the current year and month.
        this.islCal = loc.newIslamicCalendar();
        this.islCal.setTime(new java.util.Date());
        this.locCal = loc.newGregorianCalendar();
        this.locCal.setTime(new java.util.Date());
        this.gregSymbols = new DateFormatSymbols(this.locCal,
                ConfigManager.getInstance().getLocale());
        this.islSymbols = new DateFormatSymbols(this.islCal,
                ConfigManager.getInstance().getLocale());

        this.printB = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.print"));
        this.printB.setEnabled(false);
        this.printB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    print();
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            getClass().getName()
                                    + ".actionPerformed failed", t);
                }
            }
        });
        topP.add(this.printB);

        this.inputPanel.setLayout(new BorderLayout());

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new FlowLayout());
        radioPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.caltype")));
        ButtonGroup g = new ButtonGroup();
        this.adRB = new JRadioButton(ConfigManager.getInstance().getString(
                "glopex.gui.ad"));
        this.ahRB = new JRadioButton(ConfigManager.getInstance().getString(
                "glopex.gui.ah"));

        radioPanel.add(this.adRB);
        radioPanel.add(this.ahRB);
        g.add(this.adRB);
        g.add(this.ahRB);
        // AD is the initial mode; refresh below reads this selection, so it has to be set first.
        this.adRB.setSelected(true);

        this.yearL = new JList();
        this.monthL = new JList();
        // The prototype value fixes the cell size so the lists keep their width when their
        // contents change; three rows stay visible in each scroll pane.
        this.yearL.setPrototypeCellValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        this.yearL.setVisibleRowCount(3);
        this.monthL.setPrototypeCellValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        this.monthL.setVisibleRowCount(3);

        radioPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.month")));
        radioPanel.add(new JScrollPane(this.monthL));
        radioPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.year")));
        radioPanel.add(new JScrollPane(this.yearL));

        this.inputPanel.add(radioPanel, BorderLayout.NORTH);

        this.table = new PrayersTable(loc);
        this.inputPanel.add(new JScrollPane(this.table), BorderLayout.CENTER);
        this.titleL = new JLabel("");
        this.inputPanel.add(this.titleL, BorderLayout.SOUTH);

        // The lists are filled before the listeners are attached. Switching calendars fires an
        // item event on both buttons, one deselected and one selected, so refresh runs twice per
        // switch.
        refresh();
        this.adRB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                refresh();
            }
        });
        this.ahRB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                refresh();
            }
        });
        // Registering here lets a configuration change, or the event the NTP panel fires after
        // setting the clock, repopulate the lists.
        DispatcherSupport.getInstance().addPrayersConfigListener(this);
    }

    /**
     * Prints the last table computed by calculate() with its two titles, passing whether AD is
     * selected now. Printing happens only if the user confirms the print dialog, and any failure
     * becomes an error event.
     */
    private synchronized void print() {
        try {
            PrayersPrinter printer = new PrayersPrinter(this.title1, this.title2,
                    this.table, this.adRB.isSelected());

            PrinterJob printJob = PrinterJob.getPrinterJob();
            printJob.setPrintable(printer);
            if (printJob.printDialog()) {
                printJob.print();
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to print prayers", t);
        }
    }

    /**
     * Moves the calendar to midnight on day 1 of its current era, year and month. clear() drops
     * every field, including the time of day, and only those three fields plus the day are set
     * back; setTime(getTime()) then recomputes all fields from the resulting instant so later
     * get() calls see the normalized date.
     */
    protected void startOfMonth(Calendar calendar) {
        synchronized (calendar) {
            int era, year, month;
            era = calendar.get(Calendar.ERA);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            calendar.clear();
            calendar.set(Calendar.ERA, era);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.setTime(calendar.getTime());
        }
    }

    protected void calculate() {
        Location loc = locsL.getSelectedLocation();
        if (loc == null) {
            return;
        }
        int date = -1, year = -1, localMonth = -1, dayOfMonth = -1;
        if (this.adRB.isSelected()) {
            // monthL positions match the 0-based Calendar.MONTH because refresh fills the list
            // from the month array of the same calendar's symbols; the year list holds plain year
            // strings.
            this.locCal.set(Integer.parseInt((String) this.yearL
                    .getSelectedValue()), this.monthL.getSelectedIndex(), 1, 0,
                    0, 0);
            startOfMonth(this.locCal);
            this.startOfMonth = this.locCal.getTime();
            // Rolling day 1 backwards wraps to the month's last day without changing the month,
            // and rolling forward again wraps back to day 1.
            this.locCal.roll(Calendar.DAY_OF_MONTH, false); // to last day
            dayOfMonth = this.locCal.get(Calendar.DATE);
            year = this.locCal.get(Calendar.YEAR);
            localMonth = this.locCal.get(Calendar.MONTH) + 1;
            this.locCal.roll(Calendar.DAY_OF_MONTH, true); // back to first day
            this.locCal.add(Calendar.MONTH, 1); // start of following month
            this.locCal.getTime();
            // One second before the next month starts is the last second of the selected month,
            // which is the bound for the day loop.
            this.locCal.add(Calendar.SECOND, -1);
            this.endOfMonth = this.locCal.getTime();
        } else {
            // These are the same steps on the Islamic calendar; the resulting AH month generally
            // spans parts of two Gregorian months.
            this.islCal.set(Integer.parseInt((String) this.yearL
                    .getSelectedValue()), this.monthL.getSelectedIndex(), 1, 0,
                    0, 0);
            startOfMonth(this.islCal);
            this.startOfMonth = this.islCal.getTime();
            this.islCal.roll(Calendar.DAY_OF_MONTH, false); // to last day
            dayOfMonth = this.islCal.get(Calendar.DATE);
            year = this.islCal.get(Calendar.YEAR);
            localMonth = this.islCal.get(Calendar.MONTH) + 1;
            this.islCal.roll(Calendar.DAY_OF_MONTH, true); // back to first day
            this.islCal.add(Calendar.MONTH, 1); // start of following month
            this.islCal.getTime();
            this.islCal.add(Calendar.SECOND, -1);
            this.endOfMonth = this.islCal.getTime();
        }
        this.table.setLocation(loc);
        ArrayList list = new ArrayList();

        // The loop walks Gregorian days from the start and stops before endOfMonth. For a 30-day
        // month, days 1 to 30 each start at midnight, before 23:59:59 on day 30, so 30 rows are
        // produced.
        this.locCal.setTime(this.startOfMonth);
        while (this.locCal.getTime().getTime() < this.endOfMonth.getTime()) {
            dayOfMonth = this.locCal.get(Calendar.DAY_OF_MONTH);

            // PrayerTiming.calculate always gets the Gregorian year, 1-based month and day from
            // locCal, whichever calendar mode is selected.
            PrayerTiming.Times timing = PrayerTiming.calculate(loc, null, this.locCal
                    .get(Calendar.YEAR), this.locCal.get(Calendar.MONTH) + 1,
                    dayOfMonth, 1, 0, 0);
            list.add(timing);
            this.locCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        this.table.refresh(list);
        // Both calendars are set to the start instant, so the titles name the Gregorian and
        // Islamic months in which the range begins.
        this.locCal.setTime(this.startOfMonth);
        this.islCal.setTime(this.startOfMonth);
        String gregMonth = this.gregSymbols.getMonths()[this.locCal
                .get(Calendar.MONTH)];
        String islMonth = this.islSymbols.getMonths()[this.islCal
                .get(Calendar.MONTH)];
        // This is the same suffix that refresh appends to this month's list entry, so the title
        // and the list show the same name.
        if (this.islCal.get(Calendar.MONTH) == IslamicCalendar.JUMADA_2) {
            islMonth += "I";
        }
        int gregYear = this.locCal.get(Calendar.YEAR);
        int islYear = this.islCal.get(Calendar.YEAR);
        this.title = "Prayers Schedule for " + loc.getCity() + " "
                + loc.getLatitudeString() + "/" + loc.getLongitudeString()
                + " during " + gregMonth + "-" + gregYear + " AD " + islMonth
                + "-" + islYear + " AH";
        this.title1 = "Prayers Schedule for " + loc.getCity() + " "
                + loc.getLatitudeString() + "/" + loc.getLongitudeString();
        this.title2 = gregMonth + "-" + gregYear + " AD " + islMonth + "-"
                + islYear + " AH";
        this.titleL.setText(this.title);
        // Enabled only now, when the table and the titles exist for print().
        this.printB.setEnabled(true);
        dialog.pack();
    }

    public void showDialog() {
        super.showDialog(ConfigManager.getInstance().getString(
                "glopex.gui.salatTimes"));
    }

    public void prayersConfigChanged(PrayersConfigEvent event) {
        refresh();
    }

    /**
     * Rebuilds the year and month lists around the current date for the selected calendar and
     * preselects the current year and month; the table itself is not recomputed here.
     */
    public void refresh() {
        this.yearL.removeAll();
        this.monthL.removeAll();

        if (this.adRB.isSelected()) {
            this.locCal.setTime(new java.util.Date());
            int currentYear = this.locCal.get(Calendar.YEAR);
            Vector data = new Vector();
            String selectedItem = null;
            // AD years run from two before to four after the current year: for a current year of
            // 100 the list is 98 to 104, seven entries.
            for (int i = currentYear - 2; i < currentYear + 5; i++) {
                data.addElement(String.valueOf(i));
                if (i == currentYear) {
                    selectedItem = String.valueOf(i);
                }
            }
            this.yearL.setListData(data);
            this.yearL.setSelectedValue(selectedItem, true);
            String[] months = this.gregSymbols.getMonths();
            this.monthL.setListData(months);
            this.monthL.setSelectedValue(months[this.locCal
                    .get(Calendar.MONTH)], true);
        } else {
            this.islCal.setTime(new java.util.Date());
            int currentYear = this.islCal.get(Calendar.YEAR);
            String selectedItem = null;
            String[] years = new String[5];
            // two years either side of the current year
            for (int i = 0, k = currentYear - 2; k <= currentYear + 2; k++, i++) {
                years[i] = String.valueOf(k);
                if (k == currentYear) {
                    selectedItem = years[i];
                }
            }
            this.yearL.setListData(years);
            // Index 2 is the middle of the five entries, which is the current year;
            // setSelectedValue then selects that same entry and scrolls it into view.
            this.yearL.setSelectedIndex(2);
            this.yearL.setSelectedValue(selectedItem, true);

            String[] months = this.islSymbols.getMonths();
            // The suffix makes this entry match the month name that calculate builds for its
            // title.
            months[IslamicCalendar.JUMADA_2] += "I";
            this.monthL.setListData(months);
            this.monthL.setSelectedValue(months[this.islCal
                    .get(Calendar.MONTH)], true);
        }
    }
}
