/*
 * Builds an internal frame that shows one month for two calendar systems side by side, each picked
 * from six calendars made from the given location. The constructor creates the calendar records,
 * one combo box and label per slot, the navigation buttons, the display-language combo and the
 * table. It then syncs the table's slots and locale with them. The per-slot arrays calendars,
 * monthFormat, titles and monthLabel share one index, and a null monthFormat entry means the next
 * updateMonthName rebuilds it. Every change of date, calendar or language must be followed by
 * updateMonthName, because the month labels are not bound to the table.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.SimpleTimeZone;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.gui.GenericMenu;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Calendar frame is an internal frame that contains two calendar displays.
 * The calendars are chosen from the drop-down menus. Pressing the next or
 * previous buttons moves the displayed month or year ahead or back.
 */
public class CalendarFrame extends GenericInternalFrame implements TableModelListener {
    /**
     * The maximum number of concurrent calendars allowed in a calendar display
     */
    public static final int MAX_CONCURRENT_CALENDARS = 2;

    /**
     * Return an array of all major locales in some particular order.
     * 
     * @return a list of locales in a particular order
     */
    public static Locale[] getG7Locales() {
        // Returns the static array itself, not a copy, so a caller that writes into it changes the
        // locale list for every frame.
        return localeList;
    }

    /**
     * Order matters: the display combo gets one item per entry in this order, so its selected
     * index is an index here. Neighbouring entries with the same language also show the country,
     * and on a tie the best-match search keeps the later entry.
     */
    private static Locale[] localeList = { new Locale("DA", "DK", ""), // Denmark
            new Locale("EN", "US", ""), // US
            new Locale("EN", "GB", ""), // Great Britain
            new Locale("EN", "CA", ""), // English Canada
            new Locale("FR", "FR", ""), // France
            new Locale("FR", "CA", ""), // French Canada
            new Locale("DE", "DE", ""), // Germany
            new Locale("IT", "IT", ""), // Italy
            new Locale("ES", "ES", ""), // Spain
            new Locale("ZH", "CN", ""), // China
            new Locale("JA", "JP", ""), // Japan
            new Locale("KO", "KO", ""), // Korea
            new Locale("PT", "PT", ""), // Portugal
            new Locale("RU", "RU", ""), // Russia
    };

    /**
     * Item i stands for locales[i], and the selected item sets the locale used for the month
     * titles and by the table.
     */
    private JComboBox displayMenu;

    // list of locales
    private Locale[] locales;

    // instance vars

    private Calendar[] calendars;

    /**
     * Each combo lists every CALENDARS entry in array order, so a selected index is an index into
     * CALENDARS.
     */
    private JComboBox[] calMenu;

    /**
     * Shows titles[i] in COLORS[i], the same colour the table is given for slot i.
     */
    private JLabel[] monthLabel;

    /**
     * Filled in by updateMonthName, and print hands this array itself to CalendarPrinter for the
     * heading lines.
     */
    private String[] titles; // titles of the displayed months

    /**
     * A null entry is rebuilt by updateMonthName from the slot's current calendar and the selected
     * display locale.
     */
    private DateFormat[] monthFormat; // formats conforming to each calendar and
                                        // locale

    private JButton prevYear, prevMonth, gotoToday, nextMonth, nextYear;

    /**
     * Holds the displayed date; both slot titles are formatted from the date it returns from
     * firstOfMonth.
     */
    private CalendarTable calTable;

    // calendars available for selection
    private CalendarRec[] CALENDARS;

    /**
     * Counts tableChanged calls made while the frame is showing; it is never reset.
     */
    private int packRequests;

    /**
     * Main menubar
     */
    public static class MainMenu extends JMenuBar {
        /**
         * Menu whose two items print and close the frame held by the owning MainMenu.
         */
        static class FileMenu extends GenericMenu {
            private final MainMenu mainMenu;

            FileMenu(MainMenu mainMenu) {
                super(ConfigManager.getInstance().getString(
                        "glopex.gui.file"));
                this.mainMenu = mainMenu;
                setMnemonic(ConfigManager.getInstance()
                    .getChar("glopex.gui.fileMnemonic"));

                // Reads mainMenu.frame here, so MainMenu must assign its frame before it creates
                // this menu.
                add(new PrintAction(mainMenu.frame));
                add(new CloseAction(mainMenu.frame));
            }

        }

        /**
         * Frame that the File menu actions act on.
         */
        private final CalendarFrame frame;

        public MainMenu(CalendarFrame frame) {
            this.frame = frame;
            setBorder(new BevelBorder(BevelBorder.RAISED));
            // frame is assigned on the line above first, because FileMenu reads mainMenu.frame
            // while it builds its actions.
            add(new FileMenu(this));
        }

    }

    /**
     * CloseAction class provides action for closing the calendar frame
     */
    public static class CloseAction extends GenericAction {
        private final CalendarFrame frame;

        public CloseAction(CalendarFrame frame) {
            this.frame = frame;
            setName(ConfigManager.getInstance().getString(
                    "glopex.gui.close"));
            setCommand("close");
            setToolTipText(ConfigManager.getInstance().getString(
                    "glopex.gui.closeDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "glopex.gui.closeMnemonic"));

        }

        public void actionPerformed(ActionEvent event) {
            try {
                // A failure is passed to the error dispatcher instead of escaping the listener.
                frame.close();
            }
            catch (Throwable ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName()
                                + ".actionPerformed failed", ex);
            }
        }

    }

    /**
     * PrintAction class provides action for printing the calendar
     */
    public static class PrintAction extends GenericAction {
        private final CalendarFrame frame;

        public PrintAction(CalendarFrame frame) {
            this.frame = frame;
            setName(ConfigManager.getInstance().getString(
                    "glopex.gui.print"));
            setCommand("close");
            setToolTipText(ConfigManager.getInstance().getString(
                    "glopex.gui.print"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "glopex.gui.print"));

        }

        public void actionPerformed(ActionEvent event) {
            try {
                // Errors from printing are mostly reported inside print itself, and anything else
                // is caught here and dispatched.
                frame.print();
            }
            catch (Throwable ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName()
                                + ".actionPerformed failed", ex);
            }
        }

    }

    /**
     * Prints calendar
     */
    private synchronized void print() {

        try {
            // The printer gets the current titles array and the table's model and reads them when
            // the print job draws the page.
            CalendarPrinter printer = new CalendarPrinter(this.titles,
                    this.calTable, this.calTable.model);

            PrinterJob printerJob = PrinterJob.getPrinterJob();
            printerJob.setPrintable(printer);
            // printDialog returns false when the user cancels, and then nothing is printed.
            if (printerJob.printDialog()) {
                printerJob.print();
            }
        }
        catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to print calendar", ex);
        }
    }

    /**
     * Creates new calendar frame based on the supplied location
     */
    public CalendarFrame(Location location) throws Exception {
        // The frame title is the configured calendar text followed by the location's time zone in
        // brackets.
        super(ConfigManager.getInstance().getString(
                "glopex.gui.calendar")
                + " [" + location.getTimeZone() + "]",
                true, //resizable
                true, //closable
                true, //maximizable
                false);//iconifable

        // Six records, one Calendar instance each. The order fixes the combo item order and the
        // defaults: slot 0 starts on entry 0 and slot 1 on entry 1. CalMenuListener compares these
        // instances by identity.
        CALENDARS = new CalendarRec[] {
                new CalendarRec(ConfigManager.getInstance().getString(
                        "glopex.gui.gre_cal"), location
                        .newGregorianCalendar()),
                new CalendarRec(ConfigManager.getInstance().getString(
                        "glopex.gui.isl_cal"), location
                        .newIslamicCalendar()),
                new CalendarRec(ConfigManager.getInstance().getString(
                        "glopex.gui.bud_cal"), location
                        .newBuddhistCalendar()),
                new CalendarRec(ConfigManager.getInstance().getString(
                        "glopex.gui.jap_cal"), location
                        .newJapaneseCalendar()),
                new CalendarRec(ConfigManager.getInstance().getString(
                        "glopex.gui.chi_cal"), location
                        .newChineseCalendar()),
                new CalendarRec(ConfigManager.getInstance().getString(
                        "glopex.gui.heb_cal"), location
                        .newHebrewCalendar()), };

        this.locales = getG7Locales();
        // Every per-slot array has MAX_CONCURRENT_CALENDARS entries. Raising that constant also
        // needs more COLORS entries and at least as many CALENDARS entries, or the loop below goes
        // past their ends.
        this.calendars = new Calendar[MAX_CONCURRENT_CALENDARS];
        this.calMenu = new JComboBox[MAX_CONCURRENT_CALENDARS];
        this.monthLabel = new JLabel[MAX_CONCURRENT_CALENDARS];
        this.titles = new String[MAX_CONCURRENT_CALENDARS];
        this.monthFormat = new DateFormat[MAX_CONCURRENT_CALENDARS];

        // Only the closed event is handled, and it calls close(); the other callbacks do nothing.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent arg0) {
            }

            public void internalFrameClosed(InternalFrameEvent arg0) {
                CalendarFrame.this.close();
            }

            public void internalFrameClosing(InternalFrameEvent arg0) {
            }

            public void internalFrameDeactivated(InternalFrameEvent arg0) {
            }

            public void internalFrameDeiconified(InternalFrameEvent arg0) {
            }

            public void internalFrameIconified(InternalFrameEvent arg0) {
            }

            public void internalFrameOpened(InternalFrameEvent arg0) {
            }

        });

        setRequestFocusEnabled(true);

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout(10, 10));

        //
        // create everything but the table
        //
        JPanel northPanel = new JPanel();
        // One constraints object is reused for every component. The add helper overwrites
        // gridwidth and weightx on each call, while fill and anchor carry over until they are
        // changed.
        GridBagLayout gb = new GridBagLayout();
        northPanel.setLayout(gb);
        GridBagConstraints cs = new GridBagConstraints();
        cs.fill = GridBagConstraints.HORIZONTAL;

        // for each calendar supported, initialize and add it to the panel
        for (int i = 0; i < MAX_CONCURRENT_CALENDARS; i++) {
            calMenu[i] = new JComboBox();
            for (int j = 0; j < CALENDARS.length; ++j) {
                calMenu[i].addItem(CALENDARS[j].name);
            }
            // Slot i starts on CALENDARS[i], matching calendars[i] set below.
            calMenu[i].setSelectedIndex(i);
            // The listener is attached after the initial selection, so filling and selecting the
            // combo fires nothing into CalMenuListener.
            calMenu[i].addItemListener(new CalMenuListener());

            monthLabel[i] = new JLabel("");
            monthLabel[i].setForeground(COLORS[i]);

            // The slot shares the record's Calendar object, not a copy, which is what the identity
            // checks in CalMenuListener rely on.
            calendars[i] = CALENDARS[i].calendar;

            // put it in the panel
            add(northPanel, calMenu[i], gb, cs, 5,
                    0);
            // REMAINDER ends the grid row, so each calendar gets its own row: the combo spans five
            // cells with weight 0 and the label fills the rest with weight 1.
            add(northPanel, monthLabel[i], gb, cs,
                    GridBagConstraints.REMAINDER, 1);

        }

        //create buttons and add them to panel
        prevYear = new JButton(new ImageIcon(getClass().getResource("/resources/images/VCRRewind.gif")));
        prevYear.setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.prev_year"));
        prevYear.addActionListener(new AddAction(Calendar.YEAR, -1));

        prevMonth = new JButton(new ImageIcon(getClass().getResource("/resources/images/VCRBack.gif")));
        prevMonth.setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.prev_month"));
        prevMonth.addActionListener(new AddAction(Calendar.MONTH, -1));

        gotoToday = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.today"));
        // Jumps the table to the current date, then rebuilds the titles for the new month.
        gotoToday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calTable.setDate(new Date()); // today's date
                updateMonthName();
            }
        });

        nextMonth = new JButton(new ImageIcon(getClass().getResource("/resources/images/VCRForward.gif")));
        nextMonth.setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.next_month"));
        nextMonth.addActionListener(new AddAction(Calendar.MONTH, +1));

        nextYear = new JButton(new ImageIcon(getClass().getResource("/resources/images/VCRFastForward.gif")));
        nextYear.setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.next_year"));
        nextYear.addActionListener(new AddAction(Calendar.YEAR, +1));

        // With NONE and weight 0, the five buttons keep their preferred size on one row under the
        // calendar rows.
        cs.fill = GridBagConstraints.NONE;
        add(northPanel, prevYear, gb, cs, 1, 0);
        add(northPanel, prevMonth, gb, cs, 1, 0);
        add(northPanel, gotoToday, gb, cs, 1, 0);
        add(northPanel, nextMonth, gb, cs, 1, 0);
        add(northPanel, nextYear, gb, cs, 1, 0);

        //create display panel
        JPanel displayPanel = new JPanel();
        displayMenu = new JComboBox();

        Locale displayLocale = location.getLocale();
        // bestMatch starts at -1 and the test below is >=, so even a locale with no match is
        // picked, and on a tie the later entry wins. For example, a location locale fr_BE scores 0
        // against FR_FR and 0 against FR_CA, so index 5 is chosen. With no language match at all,
        // the last entry, index 13, is chosen.
        int bestLocaleIndex = 0;
        int bestMatch = -1;

        for (int i = 0; i < locales.length; ++i) {
            // Only neighbouring entries are compared. The three EN entries and the two FR entries
            // therefore show language and country, and the rest show the language alone.
            if ((i != 0 && locales[i].getLanguage().equals(
                    locales[i - 1].getLanguage()))
                    || (i != locales.length - 1 && locales[i]
                            .getLanguage().equals(
                                    locales[i + 1].getLanguage()))) {
                // language appears more than once, so show the country too
                displayMenu.addItem(locales[i].getDisplayName());
            }
            else {
                displayMenu.addItem(locales[i].getDisplayLanguage());
            }
            int matchLevel = compareLocales(locales[i], displayLocale);
            if (matchLevel >= bestMatch) {
                bestLocaleIndex = i;
                bestMatch = matchLevel;
            }
        }
        displayMenu.setSelectedIndex(bestLocaleIndex);
        // Dropping both cached formats makes updateMonthName build new ones for the new locale.
        // The table is told the locale afterwards.
        displayMenu.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Locale loc = locales[displayMenu.getSelectedIndex()];
                monthFormat[1] = monthFormat[0] = null; // force recreate
                // format to
                // conform to locale
                updateMonthName();
                calTable.setCalLocale(loc);
            }
        });

        JLabel chooseDisplayLanguage = new JLabel(
                ConfigManager.getInstance().getString("glopex.gui.dispLang"), SwingConstants.RIGHT);
        displayPanel.setLayout(new FlowLayout());
        displayPanel.add(chooseDisplayLanguage);
        displayPanel.add(displayMenu);

        cs.fill = GridBagConstraints.NONE;
        cs.anchor = GridBagConstraints.EAST;
        // The language chooser sits alone on the last row, pushed to the east edge.
        add(northPanel, displayPanel, gb, cs, GridBagConstraints.REMAINDER,
                0);

        // finally add the northPanel to the content pane
        pane.add(BorderLayout.NORTH, northPanel);

        //create the table. The table objects will do the locale sensitive stuff
        this.calTable = new CalendarTable(location, MAX_CONCURRENT_CALENDARS);
        // The table is created with the same slot count as this frame and is scrolled inside the
        // centre area.
        pane.add(BorderLayout.CENTER, new JScrollPane(calTable));

        // initialize everything on table
        for (int i = 0; i < MAX_CONCURRENT_CALENDARS; i++) {
            // Table slot i mirrors calendars[i] and the colour of monthLabel[i].
            calTable.setCalendar(i, calendars[i]);
            calTable.setColor(i, COLORS[i]);
        }

        //initialize the table to the selected display language. The table objects will do the locale sensitive stuff
        calTable.setCalLocale(locales[displayMenu.getSelectedIndex()]);

        // The first title fill needs calTable and displayMenu, because updateMonthName reads both.
        updateMonthName();

        setJMenuBar(new MainMenu(this));

        pack();
        setVisible(true);
    }

    /**
     * This method gets called when the underlying model changes and serves to
     * call pack() a few times (give layout manager a chance to resize the
     * layout)
     */
    public void tableChanged(TableModelEvent evt) {
        // Events that arrive while the frame is hidden are not counted. Events one to five only
        // count, and the sixth and every later one calls pack.
        if (isDisplayable() && isShowing()) {
            if (++packRequests > 5) {
                pack();
            }
        }
    }

    /**
     * Places c in the next grid cell with the given gridwidth and weightx. It changes cs, and
     * those values remain for the next call.
     */
    private static void add(JPanel container, JComponent c, GridBagLayout gb,
            GridBagConstraints cs, int gridwidth, int weightx) {
        cs.gridwidth = gridwidth;
        cs.weightx = weightx;
        gb.setConstraints(c, cs);
        container.add(c);
    }

    /**
     * Keeps the two slots on different calendars: choosing a calendar already shown in the other
     * slot swaps the two.
     */
    private class CalMenuListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {

            for (int i = 0; i < calMenu.length; i++) {
                // Switch to a new calendar
                if (e.getItemSelectable() == calMenu[i]) {
                    Calendar chosen = CALENDARS[calMenu[i].getSelectedIndex()].calendar;
                    // Identity compare, because slots and records share the same Calendar
                    // instances.
                    if (chosen != calendars[i]) {
                        // See if this is already displayed elsewhere
                        for (int j = 0; j < calendars.length; ++j) {
                            // For example, with slot 0 Gregorian and slot 1 Islamic, choosing
                            // Islamic in menu 0 gives slot 1 the Gregorian calendar, selects entry
                            // 0 in menu 1, and then puts Islamic in slot 0.
                            if (j != i && calendars[j] == chosen) {
                                // Switch j -> i
                                calendars[j] = calendars[i];
                                calTable.setCalendar(j, calendars[j]);
                                monthFormat[j] = null; // force recreate the
                                // month format
                                for (int i2 = 0; i2 < CALENDARS.length; ++i2) {
                                    if (calendars[j] == CALENDARS[i2].calendar) {
                                        calMenu[j].setSelectedIndex(i2);
                                        break;
                                    }
                                }
                            }
                        }
                        calendars[i] = chosen;

                        calTable.setCalendar(i, chosen);
                        monthFormat[i] = null; // force recreate the month
                                                // format
                        updateMonthName(); // update display
                    }
                    // One event concerns one menu. The deselect event for the same menu finds
                    // chosen equal to calendars[i] and does nothing.
                    return;
                }
            }
        }
    }

    /**
     * Compares two locales, return value of:
     * <PRE>
     * -1 no match
     * 0 language match
     * 1 language+country match
     * 2 language+country+variant match
     * </PRE>
     */
    public static int compareLocales(Locale l, Locale t) {
        // The levels nest, so a country or variant counts only after the earlier fields match. For
        // example, de_DE against de_AT gives 0, and en_US against en_US gives 2 when both variants
        // are empty.
        int result = -1;
        if (l.getLanguage().equals(t.getLanguage())) {
            result++;
            if (l.getCountry().equals(t.getCountry())) {
                result++;
                if (l.getVariant().equals(t.getVariant())) {
                    result++;
                }
            }
        }
        return result;
    }

    private synchronized void close() {

        try {
            // A vetoed close is reported through the dispatcher, and the frame stays open.
            setClosed(true);
        }
        catch (PropertyVetoException ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "CalendarFrame: Failed to close ", ex);
        }
        catch (Exception ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "CalendarFrame: Failed to update history", ex);
        }
    }

    /**
     * Update title of calendar frame
     */
    private void updateMonthName() {
        // Rebuilds each slot's format only when it is null, then retitles every slot from the
        // table's current first-of-month date.
        for (int i = 0; i < MAX_CONCURRENT_CALENDARS; ++i) {
            try {
                if (monthFormat[i] == null) {
                    // Time style -1 gives a date-only format in the slot's own calendar and the
                    // selected display locale.
                    DateFormat df = DateFormat.getDateTimeInstance(
                            calendars[i], DateFormat.MEDIUM, -1,
                            locales[displayMenu.getSelectedIndex()]);
                    if (df instanceof SimpleDateFormat) {
                        SimpleDateFormat sdf = (SimpleDateFormat) df;
                        // The pattern shows the full month name, the year and the era. A format
                        // that is not a SimpleDateFormat keeps its default medium date style.
                        sdf.applyPattern("MMMM, yyyy G");
                        // The format shares the slot's calendar, so it keeps the location's zone
                        // that the table's month start is computed in.
                    }
                    monthFormat[i] = df;
                }
            }
            catch (ClassCastException e) {
                System.out.println(e);
            }

            // Both slots format the same instant, so slot 1 names the month of its own calendar
            // that contains that date.
            Date startDate = calTable.firstOfMonth();
            titles[i] = monthFormat[i].format(startDate);

            // In the second Jumada month, turn the " I" of the title into " II"
            if (calendars[i] instanceof IslamicCalendar) {
                try {
                    // A clone is used, so moving its time does not shift the Calendar shared with
                    // the table and with the format.
                    IslamicCalendar islamic = 
                        (IslamicCalendar) calendars[i].clone();
                    islamic.setTime(startDate);
                    if (islamic.get(Calendar.MONTH) == IslamicCalendar.JUMADA_2) {
                        // indexOf finds the first " I" in the title. For example, "Month I, 1400
                        // AH" has it at index 5, and the slices give "Month" + " II" + ", 1400 AH"
                        // = "Month II, 1400 AH".
                        int idx = titles[i].indexOf(" I");
                        if (idx != -1)
                            titles[i] = titles[i].substring(0, idx) + " II"
                                    + titles[i].substring(idx + 2);
                    }
                }
                catch (Exception ex) {
                    GlopexMain.getInstance().log("Unable to change JAMADA II", ex);
                }
            }
            // The labels show the titles but are not bound to them, so they change only when this
            // method runs.
            monthLabel[i].setText(titles[i]);
        }
    }

    /**
     * One listener per navigation button. For example, MONTH with -1 moves back one month and YEAR
     * with +1 moves ahead one year.
     */
    private class AddAction implements ActionListener {
        private int field;

        private int amount;

        AddAction(int field, int amount) {
            this.field = field;
            this.amount = amount;
        }

        public void actionPerformed(ActionEvent e) {
            // The table shifts its date, and the titles are then rebuilt to match.
            calTable.add(field, amount); // change date
            updateMonthName();

        }

    }

    /**
     * inner class to associate names with calendar objects
     */
    protected static class CalendarRec {
        /**
         * Pairs a display name from the configuration with one Calendar instance made from the
         * location.
         */
        protected CalendarRec(String s, Calendar m) {
            name = s;
            calendar = m;
        }

        protected Calendar calendar;

        protected String name;

        public String toString() {
            return name;
        }
    }

    /**
     * One colour per slot, indexed with the slot number, so it needs at least
     * MAX_CONCURRENT_CALENDARS entries.
     */
    private static final Color[] COLORS = { ConfigManager.COLOR_BLUE,
            Color.darkGray };

}
