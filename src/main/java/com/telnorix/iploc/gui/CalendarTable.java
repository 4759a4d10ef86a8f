/*
 * Shows one month as a grid of week rows and weekday columns, where each cell stacks the day
 * number from every configured calendar system in its own color, plus any moon phase, locale
 * holiday or fixed Islamic observance on that day, and repeats them in an HTML tooltip.
 * CalendarTable holds the shared state: slot calendars, colors, month-name symbols, display
 * locale, and the grid geometry, holiday list and phase instants that calculate derives whenever
 * the dirty flag is set. Each setter calls CalendarModel.refresh, which recalculates if needed,
 * rebuilds titles and the date matrix, fires a structure change and installs a DateRenderer on
 * every new column. Slot 0 must be filled through setCalendar before any other slot, and every
 * slot before the grid is painted, since month arithmetic reads slot 0 and the renderer reads all
 * slots. Static helpers size columns by rendering headers and cells.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.CalendarAstronomer;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.Holiday;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.SimpleTimeZone;
import com.telnorix.gui.GenericPopup;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.HolidayInfo;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Grid state is recomputed lazily: setters set dirty, and the model's refresh runs calculate at
 * most once per change before reading the geometry fields.
 */
public class CalendarTable extends JTable {
    /**
     * GREEN colors the Islamic observance labels and BLUE the moon-phase labels drawn by
     * DateRenderer.
     */
    final static Color GREEN = new Color(92, 106, 88);
    final static Color PURPLE = new Color(164, 117, 145);
    final static Color BLUE = new Color(77, 100, 141);
    /**
     * Created in the constructor with this table as its owner.
     */
    protected CalendarPopup popup;
    protected CalendarModel model;
    /**
     * One calendar per display slot; slot 0 drives month arithmetic, the grid start and weekday
     * titles. The renderer sets each slot's time to the cell it draws, so these times change
     * during painting and measuring.
     */
    private Calendar[] _calendar;
    /**
     * Location's Gregorian calendar in the display locale; setHolidays switches it to UTC and
     * steps it through the month's days while searching holiday rules.
     */
    private Calendar _localeCalendar;
    /**
     * Location's Gregorian calendar, used only to capture today's date in calculate and compare
     * against it in isToday; both lock on this object.
     */
    private Calendar _gregCal;
    /**
     * Foreground of each slot's day-number label, indexed like _calendar.
     */
    private Color[] _color;
    private Locale _displayLocale;
    /**
     * Month and weekday names per slot in the display locale, rebuilt when a slot's calendar or
     * the locale changes; slot 0's weekdays give the column titles.
     */
    private DateFormatSymbols[] _symbols;
    /**
     * Any instant in the month to show; calculate replaces it with midnight of that month's first
     * day in slot 0's calendar and zone.
     */
    private Date _startOfMonth;
    /**
     * Built from the configured date format and the display locale; the renderer points it at each
     * slot's calendar in turn.
     */
    private SimpleDateFormat formatter;

    /**
     * Popup attached to the table through GenericPopup, keeping a reference back to it.
     */
    static class CalendarPopup extends GenericPopup {
        private final CalendarTable calendarTable;

        CalendarPopup(final CalendarTable calendarTable) {
            super(calendarTable);
            this.calendarTable = calendarTable;
        }
    }

    /**
     * A single panel renders every cell of its column: each call clears and refills it, so a
     * returned component is valid only until the next call.
     */
    public static class DateRenderer extends JPanel implements
            TableCellRenderer {
        private Font font;
        private final CalendarTable calendarTable;

        public DateRenderer(final CalendarTable calendarTable) {
            this.calendarTable = calendarTable;
            // Labels stack top to bottom: one day-number label per slot, then any phase, holiday
            // and observance labels.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(new BevelBorder(BevelBorder.RAISED));
            setOpaque(true);
            font = new Font("Arial", Font.PLAIN, 9);
        }

        /**
         * Day numbers pass background false and get an etched border; annotations pass true and
         * copy the panel's current background, which is why the cell color is set before any label
         * is added.
         */
        protected JLabel newLabel(String text, Color color, boolean background) {
            JLabel label = new JLabel(text);
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setVerticalAlignment(JLabel.CENTER);
            label.setOpaque(true);
            label.setForeground(color);
            label.setFont(font);
            if (background) {
                label.setBackground(getBackground());
            } else {
                label.setBorder(BorderFactory.createEtchedBorder());
            }
            return label;
        }

        /**
         * Fills the cell with the day of each calendar, the moon phases and
         * the holidays of the date, and lists them in the tooltip.
         */
        public synchronized Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // value comes from CalendarModel.getValueAt and is always a Date there.
            Date date = (Date) value;
            boolean today = calendarTable.isToday(date);
            int currJ = -1;
            // Slot 0 is moved first to the shown month's start to read that month, then to the
            // cell's date, so the comparison below separates in-month cells from leading and
            // trailing days of adjacent months.
            calendarTable._calendar[0].setTime(calendarTable._startOfMonth);
            int currentMonth = calendarTable._calendar[0].get(Calendar.MONTH);
            calendarTable._calendar[0].setTime(date);

            if (currentMonth == calendarTable._calendar[0].get(Calendar.MONTH)) {
                // Today is highlighted only inside the shown month; a today cell among
                // adjacent-month days stays gray.
                if (today) {
                    setBackground(ConfigManager.COLOR_BURGUNDY);
                } else {
                    setBackground(Color.white);
                }
            } else {
                setBackground(Color.lightGray);
            }

            // The panel is shared across cells, so the previous cell's labels are dropped before
            // refilling.
            removeAll();
            // Tooltip HTML is built alongside the labels, one line per entry.
            StringBuffer sb = new StringBuffer();
            sb.append("<html><body>");
            // Each slot is moved to the cell's date, so after this loop every calendar points at
            // this cell.
            for (int j = 0; j < calendarTable._calendar.length; j++) {
                calendarTable._calendar[j].setTime(date);
                String moName = calendarTable._symbols[j].getShortMonths()[calendarTable._calendar[j]
                        .get(Calendar.MONTH)];
                String fullMoName = calendarTable._symbols[j].getMonths()[calendarTable._calendar[j]
                        .get(Calendar.MONTH)];
                // For an IslamicCalendar, month index 5 (Jumada II) gets an "I"
                // appended to both its short and full names.
                if (calendarTable._calendar[j] instanceof IslamicCalendar
                        && calendarTable._calendar[j].get(Calendar.MONTH)
                                == IslamicCalendar.JUMADA_2) {
                    fullMoName += "I";
                    moName += "I";
                }
                StringBuffer dateStr = new StringBuffer();
                dateStr.append(calendarTable._calendar[j].get(Calendar.DATE));

                // The short month name is shown on the 1st of that calendar's month and in the
                // top-left cell, so each calendar names its month where it begins and once at the
                // grid start.
                if (calendarTable._calendar[j].get(Calendar.DATE) == 1
                        || (row == 0 && column == 0)) {
                    dateStr.append(" " + moName + " ");
                }
                // Day-number labels take the slot's color.
                add(newLabel(dateStr.toString(), calendarTable._color[j], false));

                calendarTable.formatter
                        .setCalendar(calendarTable._calendar[j]);
                // Tooltip line per calendar, such as the full month name, a dash and the day
                // number.
                sb.append(fullMoName + " - "
                        + calendarTable._calendar[j].get(Calendar.DATE)
                        + "<br>\n");
            }
            // The first Gregorian slot is cloned so switching it to UTC below leaves the shared
            // calendar's zone alone; with no Gregorian slot, no phases or holidays are shown.
            Calendar gregorian = null;
            for (int j = 0; j < calendarTable._calendar.length; j++) {
                if (calendarTable._calendar[j] instanceof GregorianCalendar) {
                    gregorian = (Calendar) calendarTable._calendar[j].clone();
                    break;
                }
            }
            if (gregorian != null) {
                gregorian.setTime(date);
                // The cell's day is read in the location's zone (cells are its midnights); the
                // phase instants and the holiday dates are compared as UTC day, month and year.
                int Cur_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                int Cur_Month = gregorian.get(Calendar.MONTH);
                int Cur_Year = gregorian.get(Calendar.YEAR);
                gregorian.setTimeZone(new SimpleTimeZone(0, "UTC"));
                // Each phase is matched against its first occurrence after the month start, then,
                // only if that fails, its last occurrence before it, both set by calculate; so a
                // phase marks at most two days of the grid. Both are null when no astronomer
                // exists.
                if (calendarTable.newM != null && calendarTable.newM2 != null) {
                    gregorian.setTime(calendarTable.newM);
                    int New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                    int New_Month = gregorian.get(Calendar.MONTH);
                    int New_Year = gregorian.get(Calendar.YEAR);
                    if (Cur_Date == New_Date && Cur_Month == New_Month
                            && Cur_Year == New_Year) {
                        add(newLabel("New Moon", BLUE, true));
                        sb.append("New Moon<br>\n");
                    } else {
                        gregorian.setTime(calendarTable.newM2);
                        New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                        New_Month = gregorian.get(Calendar.MONTH);
                        New_Year = gregorian.get(Calendar.YEAR);
                        if (Cur_Date == New_Date && Cur_Month == New_Month
                                && Cur_Year == New_Year) {
                            add(newLabel("New Moon", BLUE, true));
                            sb.append("New Moon<br>\n");
                        }
                    }
                }
                // Same two-occurrence test for the first quarter.
                if (calendarTable.firstM != null
                        && calendarTable.firstM2 != null) {
                    gregorian.setTime(calendarTable.firstM);
                    int New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                    int New_Month = gregorian.get(Calendar.MONTH);
                    int New_Year = gregorian.get(Calendar.YEAR);
                    if (Cur_Date == New_Date && Cur_Month == New_Month
                            && Cur_Year == New_Year) {
                        add(newLabel("First Quarter", BLUE, true));
                        sb.append("First Quarter<br>\n");
                    } else {
                        gregorian.setTime(calendarTable.firstM2);
                        New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                        New_Month = gregorian.get(Calendar.MONTH);
                        New_Year = gregorian.get(Calendar.YEAR);
                        if (Cur_Date == New_Date && Cur_Month == New_Month
                                && Cur_Year == New_Year) {
                            add(newLabel("First Quarter", BLUE, true));
                            sb.append("First Quarter<br>\n");
                        }
                    }
                }
                // Same two-occurrence test for the full moon.
                if (calendarTable.fullM != null && calendarTable.fullM2 != null) {
                    gregorian.setTime(calendarTable.fullM);
                    int New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                    int New_Month = gregorian.get(Calendar.MONTH);
                    int New_Year = gregorian.get(Calendar.YEAR);
                    if (Cur_Date == New_Date && Cur_Month == New_Month
                            && Cur_Year == New_Year) {
                        add(newLabel("Full Moon", BLUE, true));
                        sb.append("Full Moon<br>\n");
                    } else {
                        gregorian.setTime(calendarTable.fullM2);
                        New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                        New_Month = gregorian.get(Calendar.MONTH);
                        New_Year = gregorian.get(Calendar.YEAR);
                        if (Cur_Date == New_Date && Cur_Month == New_Month
                                && Cur_Year == New_Year) {
                            add(newLabel("Full Moon", BLUE, true));
                            sb.append("Full Moon<br>\n");
                        }
                    }
                }
                // Same two-occurrence test for the last quarter.
                if (calendarTable.lastM != null && calendarTable.lastM2 != null) {
                    gregorian.setTime(calendarTable.lastM);
                    int New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                    int New_Month = gregorian.get(Calendar.MONTH);
                    int New_Year = gregorian.get(Calendar.YEAR);
                    if (Cur_Date == New_Date && Cur_Month == New_Month
                            && Cur_Year == New_Year) {
                        add(newLabel("Last Quarter", BLUE, true));
                        sb.append("Last Quarter<br>\n");
                    } else {
                        gregorian.setTime(calendarTable.lastM2);
                        New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                        New_Month = gregorian.get(Calendar.MONTH);
                        New_Year = gregorian.get(Calendar.YEAR);
                        if (Cur_Date == New_Date && Cur_Month == New_Month
                                && Cur_Year == New_Year) {
                            add(newLabel("Last Quarter", BLUE, true));
                            sb.append("Last Quarter<br>\n");
                        }
                    }
                }

                // Holiday dates from setHolidays are UTC midnights, so they are read in UTC like
                // the phase instants.
                gregorian.setTimeZone(new SimpleTimeZone(0, "UTC"));
                // only the first holiday falling on this date is shown
                for (Iterator i = calendarTable._holidays.iterator(); i
                        .hasNext();) {
                    // Entries cover one month, the one setHolidays read from the first Gregorian
                    // slot, so cells outside it get no holiday label.
                    HolidayInfo holiday = (HolidayInfo) i.next();
                    gregorian.setTime(holiday.getDate());
                    int New_Date = gregorian.get(Calendar.DAY_OF_MONTH);
                    int New_Month = gregorian.get(Calendar.MONTH);
                    int New_Year = gregorian.get(Calendar.YEAR);
                    if (Cur_Date == New_Date && Cur_Month == New_Month
                            && Cur_Year == New_Year) {
                        add(newLabel(holiday.getHoliday().getDisplayName(
                                calendarTable._displayLocale),
                                ConfigManager.COLOR_LIGHT_BLUE, true));
                        sb.append(holiday.getHoliday().getDisplayName(
                                calendarTable._displayLocale)
                                + "<br>\n");
                        break;
                    }
                }

            }

            // The Islamic slot itself is used rather than a clone; the loop above already set it
            // to the cell's date.
            Calendar islamic = null;
            for (int j = 0; j < calendarTable._calendar.length; j++) {
                if (calendarTable._calendar[j] instanceof IslamicCalendar) {
                    islamic = calendarTable._calendar[j];
                    break;
                }
            }
            if (islamic != null) {
                islamic.setTime(date);
                int day = islamic.get(Calendar.DAY_OF_MONTH);
                int month = islamic.get(Calendar.MONTH);
                int year = islamic.get(Calendar.YEAR);
                String c = toHexColor(Color.green);
                String note = "";
                // Observances are fixed month and day pairs of the Islamic calendar, at most one
                // per cell, e.g. Shawwal 1 yields Eid al-Fitr; they appear on adjacent-month days
                // too, as no month check applies here.
                if (month == IslamicCalendar.MUHARRAM && day == 1) {
                    note = "Islamic New Year";
                } else if (month == IslamicCalendar.RABI_1 && day == 12) {
                    note = "Mawlid al-Nabi";
                } else if (month == IslamicCalendar.RAJAB && day == 14) {
                    note = "Shab e-Barat";
                } else if (month == IslamicCalendar.RAJAB && day == 26) {
                    note = "Lailat al Miraj";
                } else if (month == IslamicCalendar.SHABAN && day == 15) {
                    note = "Nisfu-Sha'ban";
                } else if (month == IslamicCalendar.RAMADAN && day == 26) {
                    note = "Lailat al Qadr";
                } else if (month == IslamicCalendar.SHAWWAL && day == 1) {
                    note = "Eid al-Fitr";
                } else if (month == IslamicCalendar.DHU_AL_HIJJAH && day == 10) {
                    note = "Eid al-Adha";
                }
                if (!note.equals("")) {
                    add(newLabel(note, GREEN, true));
                    sb.append(note + "<br>\n");
                }
            }
            sb.append("</body></html>");
            // JTable's tooltip lookup renders the hovered cell and reads this text from the shared
            // panel.
            setToolTipText(sb.toString());
            return this;
        }
    }

    /**
     * Two-digit lowercase hex for 0 to 255, padding a single digit with a zero: 5 gives "05", 171
     * gives "ab"; larger values keep all their digits.
     */
    public static String toHex(int i) {
        String s = Integer.toHexString(i);
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Builds an HTML color string from the RGB parts, e.g. Color(92, 106, 88) gives "#5c6a58";
     * alpha is ignored.
     */
    public static String toHexColor(Color c) {
        StringBuffer buf = new StringBuffer();
        buf.append("#");
        buf.append(toHex(c.getRed()));
        buf.append(toHex(c.getGreen()));
        buf.append(toHex(c.getBlue()));
        return buf.toString();
    }

    /*
     * Model
     */
    public static class CalendarModel extends AbstractTableModel implements
            TableModelListener {
        /**
         * Null until the first refresh, which keeps the column and row counts at zero; afterwards
         * one weekday title per view column.
         */
        protected String[] columnNames;
        /**
         * Rows are weeks and columns days in left-to-right order, holding consecutive dates from
         * the grid's first cell.
         */
        protected Date[][] dates;
        private final CalendarTable calendarTable;

        public CalendarModel(CalendarTable cl) {
            this.calendarTable = cl;
        }

        /**
         * Order matters: calculate runs before the titles and dates that read its geometry, and
         * renderers are attached after fireTableStructureChanged, because the table then recreates
         * its columns from the model and earlier renderers would be lost.
         */
        protected synchronized void refresh() {
            if (calendarTable.dirty) {
                calendarTable.calculate();
            }

            // Set Titles
            columnNames = new String[calendarTable.daysInWeek];
            for (int i = 0; i < calendarTable.daysInWeek; ++i) {
                // Maps column i to a weekday index 1..7 starting at the locale's first day: with
                // minDay 1 and Monday first (2), i = 0 gives (0+1+2-2)%7+1 = 2, Monday, and i = 6
                // gives 7%7+1 = 1, Sunday.
                int n = (i + calendarTable.minDay
                        + calendarTable.firstDayOfWeek - 2)
                        % calendarTable.daysInWeek + 1;

                if (calendarTable.leftToRight) {
                    columnNames[i] = calendarTable._symbols[0].getWeekdays()[n];
                } else {
                    columnNames[calendarTable.daysInWeek - 1 - i] = calendarTable._symbols[0]
                            .getWeekdays()[n];
                }
            }

            // Fill Array
            int n = 1 + calendarTable.firstDayInMonth
                    - calendarTable.firstDayOfWeek - calendarTable.minDay;

            // n counts the days before the 1st in its grid row: with Sunday first, a 1st on
            // Wednesday (4) gives 1+4-1-1 = 3; with Monday first, a 1st on Sunday (1) gives -1,
            // lifted here to 6.
            if (calendarTable.firstDayInMonth < calendarTable.firstDayOfWeek) {
                n += calendarTable.daysInWeek;
            }

            // A clone walks the dates so the shared slot 0 doesn't move, while keeping its
            // calendar system and zone.
            Calendar cal = (Calendar) calendarTable._calendar[0].clone();

            cal.setTime(calendarTable._startOfMonth);
            // Steps back n days from the 1st to the grid's first cell.
            cal.add(Calendar.DATE, -n);

            dates = new Date[calendarTable.numWeeks][calendarTable.daysInWeek];
            for (int i = 0; i < calendarTable.numWeeks; ++i) {
                for (int j = 0; j < calendarTable.daysInWeek; ++j) {
                    dates[i][j] = cal.getTime();
                    cal.add(Calendar.DATE, 1);
                }
            }

            fireTableStructureChanged();
            for (int i = 0; i < calendarTable.daysInWeek; i++) {
                // Columns are looked up by title, which JTable used as each column's identifier
                // when it recreated them.
                TableColumn column = calendarTable
                        .getColumn(calendarTable.getColumnName(i));
                column.setCellRenderer(new DateRenderer(calendarTable));
            }

        }

        /**
         * For right-to-left layouts the days of each week are read from the last column leftward,
         * as the titles are. The row index is passed through unchanged.
         */
        public synchronized Object getValueAt(int row, int col) {
            if (calendarTable.leftToRight) {
                return dates[row][col];
            } else {
                return dates[row][calendarTable.daysInWeek - 1 - col];
            }
        }

        public synchronized void tableChanged(TableModelEvent evt) {
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public int getColumnCount() {
            return (columnNames != null) ? columnNames.length : 0;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public synchronized int getRowCount() {
            return (columnNames != null) ? calendarTable.numWeeks : 0;
        }
    }

    /**
     * size fixes the number of calendar slots, all empty until setCalendar fills them. A null
     * location falls back to the application's default favorite location.
     */
    public CalendarTable(Location location, int size) {
        try {
            this.location = location != null ? location : GlopexMain
                    .getInstance().getFavoriteLocations().getDefaultLocation();
        } catch (Exception e) {

        }
        _gregCal = this.location.newGregorianCalendar();
        this._calendar = new Calendar[size];
        this._color = new Color[_calendar.length];
        this._symbols = new DateFormatSymbols[_calendar.length];
        // Starts on the location's current time; calculate later trims it to the month start.
        _startOfMonth = this.location.getTime();
        dirty = true;
        // Moon phases need the astronomer; if building it fails the error is logged, astro stays
        // null and calculate skips the phases.
        try {
            astro = new CalendarAstronomer(this.location.getLongitude(),
                    this.location.getLatitude());
        } catch (Exception e) {
            GlopexMain.getInstance().log("DateRenderer can't get astro", e);
        }
        popup = new CalendarPopup(this);
        super.getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Runs before the model exists, so it sets locale, holidays and direction without
        // refreshing; with every slot empty no symbols are built yet.
        setCalLocale(this.location.getLocale());
        model = new CalendarModel(this);
        // Column and row counts are zero until the first refresh, so the grid stays empty until a
        // setter such as setCalendar runs.
        setModel(model);
        setRowHeight(65);
    }

    /**
     * Any instant in the target month works, since calculate trims it to the 1st.
     */
    public void setDate(Date date) {
        _startOfMonth = date;
        dirty = true;
        model.refresh();
    }

    public void setCalLocale(Locale l) {
        // Does nothing when the locale is unchanged, so repeated calls don't rebuild symbols,
        // holidays or the grid.
        if (_displayLocale == null || !_displayLocale.equals(l)) {
            this._displayLocale = l;
            formatter = new SimpleDateFormat(ConfigManager.getInstance()
                    .getDateFormat(), l);
            dirty = true;

            for (int i = 0; _calendar != null && i < _calendar.length; i++) {
                if (_calendar[i] != null) {
                    _symbols[i] = new DateFormatSymbols(_calendar[i],
                            _displayLocale);
                }
            }
            _localeCalendar = location.newGregorianCalendar(_displayLocale);
            // ICU holiday rules for the locale; setHolidays finds their dates in the shown month.
            _allHolidays = Holiday.getHolidays(_displayLocale);
            String language = l.getLanguage();
            // Hebrew ("iw", or "he" as Java 17 names it) and Arabic ("ar") turn the grid
            // right-to-left, and refresh then fills the titles from the last column backward.
            leftToRight = !(language.equals("iw") || language.equals("he")
                    || language.equals("ar"));
            if (model != null) {
                model.refresh();
            }
        }
    }

    /**
     * Moves the shown start by a field of slot 0's calendar, e.g. add(Calendar.MONTH, -1) shows
     * the previous month; the next calculate trims the result to the month start.
     */
    public void add(int field, int amount) {
        // Locks the array object, as startOfMonth does, since both move slot 0's time.
        synchronized (_calendar) {
            _calendar[0].setTime(_startOfMonth);
            _calendar[0].add(field, amount);
            _startOfMonth = _calendar[0].getTime();
        }
        dirty = true;
        model.refresh();
    }

    /**
     * Colors are read only while rendering, so the grid is refreshed without marking it dirty.
     */
    public void setColor(int index, Color color) {
        _color[index] = color;
        model.refresh();
    }

    /**
     * The new calendar takes the old slot's instant, or the current time for an empty slot, and
     * gets names in the display locale. The refresh here recalculates from slot 0, so slot 0 must
     * already be filled or be the one being set.
     */
    public void setCalendar(int index, Calendar cal) {
        Date date = (_calendar[index] == null) ? (new Date())
                : _calendar[index].getTime();
        this._calendar[index] = cal;
        this._calendar[index].setTime(date);
        this._symbols[index] = new DateFormatSymbols(cal, _displayLocale);
        dirty = true;
        model.refresh();
    }

    /**
     * Returns the live slot calendar, whose time the renderer moves for every cell it draws.
     */
    public Calendar getCalendar(int index) {
        return this._calendar[index];
    }

    public Locale getDisplayLocale() {
        return this._displayLocale;
    }

    /**
     * After a refresh, midnight of the first day of the shown month in slot 0's zone.
     */
    public Date firstOfMonth() {
        return this._startOfMonth;
    }

    /**
     * Keeps only era, year and month of date in slot 0's calendar and zone; clear drops the time
     * fields, so the result is midnight of day 1. Leaves slot 0 pointing at that instant.
     */
    protected Date startOfMonth(Date date) {
        synchronized (_calendar) {
            _calendar[0].setTime(date);

            int era = _calendar[0].get(Calendar.ERA);
            int year = _calendar[0].get(Calendar.YEAR);
            int month = _calendar[0].get(Calendar.MONTH);

            _calendar[0].clear();
            _calendar[0].set(Calendar.ERA, era);
            _calendar[0].set(Calendar.YEAR, year);
            _calendar[0].set(Calendar.MONTH, month);
            _calendar[0].set(Calendar.DAY_OF_MONTH, 1);
            return _calendar[0].getTime();
        }
    }

    /**
     * Derives today's date, the grid geometry, the holiday list and the moon-phase instants, then
     * clears dirty; only refresh calls it, and only when dirty is set.
     */
    private void calculate() {
        if (_calendar == null) {
            return;
        }
        // Today is captured here in the location's zone, and isToday compares against it until the
        // next recalculation.
        synchronized (_gregCal) {
            _gregCal.setTime(new Date());
            today = _gregCal.get(Calendar.DAY_OF_MONTH);
            tomonth = _gregCal.get(Calendar.MONTH);
            toyear = _gregCal.get(Calendar.YEAR);
        }
        if (location != null) {
            // Slot 0 takes the location's zone, so grid dates are that zone's midnights.
            _calendar[0].setTimeZone(location.getTz());
        }
        Calendar cal = (Calendar) _calendar[0].clone();

        _startOfMonth = startOfMonth(_startOfMonth);

        // For Gregorian calendars minDay is 1 and daysInWeek is 7.
        minDay = cal.getMinimum(Calendar.DAY_OF_WEEK);
        daysInWeek = cal.getMaximum(Calendar.DAY_OF_WEEK) - minDay + 1;

        // The first weekday follows the display locale, e.g. Sunday (1) for US English and Monday
        // (2) for German.
        firstDayOfWeek = location.newGregorianCalendar(_displayLocale)
                .getFirstDayOfWeek();

        cal.setTime(_startOfMonth);
        firstDayInMonth = cal.get(Calendar.DAY_OF_WEEK);
        int weekOfFirstDay = cal.get(Calendar.WEEK_OF_YEAR);

        // Rolling the 1st back one day wraps within the same month to its last day, giving the
        // month length; rolling forward restores the 1st.
        cal.roll(Calendar.DATE, false);
        daysInMonth = cal.get(Calendar.DATE);
        cal.roll(Calendar.DATE, true);
        cal.add(Calendar.MONTH, 1);
        cal.getTime();
        cal.add(Calendar.SECOND, -1);
        cal.getTime();
        // Rows hold the days before the 1st in its grid week plus the days of the month, e.g. a
        // 31-day month starting on the grid's sixth weekday takes 6 rows (also across new year).
        numWeeks = ((firstDayInMonth - firstDayOfWeek + daysInWeek) % daysInWeek + daysInMonth
                + daysInWeek - 1) / daysInWeek;
        // Runs after _startOfMonth is trimmed, so the holiday month matches the grid when slot 0
        // is the Gregorian slot.
        setHolidays();
        this.dirty = false;

        // moon phases
        if (astro != null && location != null) {
            // Phases are searched from the month start: getMoonTime with true gives the next
            // occurrence after it and with false the previous one, as epoch milliseconds.
            astro.setDate(_startOfMonth);
            long offset = 0;
            newM = new Date(
                    offset
                            + astro
                                    .getMoonTime(CalendarAstronomer.NEW_MOON,
                                            true));
            firstM = new Date(
                    offset
                            + astro
                                    .getMoonTime(
                                            CalendarAstronomer.FIRST_QUARTER,
                                            true));
            fullM = new Date(
                    offset
                            + astro
                                    .getMoonTime(CalendarAstronomer.FULL_MOON,
                                            true));
            lastM = new Date(
                    offset
                            + astro
                                    .getMoonTime(
                                            CalendarAstronomer.LAST_QUARTER,
                                            true));
            newM2 = new Date(
                    offset
                            + astro
                                    .getMoonTime(CalendarAstronomer.NEW_MOON,
                                            false));
            firstM2 = new Date(
                    offset
                            + astro
                                    .getMoonTime(
                                            CalendarAstronomer.FIRST_QUARTER,
                                            false));
            fullM2 = new Date(
                    offset
                            + astro
                                    .getMoonTime(CalendarAstronomer.FULL_MOON,
                                            false));
            lastM2 = new Date(
                    offset
                            + astro
                                    .getMoonTime(
                                            CalendarAstronomer.LAST_QUARTER,
                                            false));
        }
    }

    /**
     * Rebuilds _holidays for the month of the first Gregorian slot, with that month laid out in
     * UTC; with no Gregorian slot the list stays empty.
     */
    private void setHolidays() {
        _localeCalendar.setTimeZone(new SimpleTimeZone(0, "UTC"));
        _holidays.clear();

        Calendar gregorian = null;
        for (int j = 0; j < _calendar.length; j++) {
            if (_calendar[j] instanceof GregorianCalendar) {
                gregorian = _calendar[j];
                break;
            }
        }
        if (gregorian == null) {
            return;
        }
        // Fill _localeCalendar
        int era = gregorian.get(Calendar.ERA);
        int year = gregorian.get(Calendar.YEAR);
        int month = gregorian.get(Calendar.MONTH);

        Date startDate = null;
        // clear drops the time fields, so startDate is midnight UTC of the 1st.
        _localeCalendar.clear();
        _localeCalendar.set(Calendar.ERA, era);
        _localeCalendar.set(Calendar.YEAR, year);
        _localeCalendar.set(Calendar.MONTH, month);
        _localeCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startDate = _localeCalendar.getTime();
        _localeCalendar.roll(Calendar.DATE, true);
        _localeCalendar.add(Calendar.MONTH, 1);
        _localeCalendar.getTime();
        _localeCalendar.add(Calendar.SECOND, -1);
        // From the 1st, rolling back one day lands on the month's last day at midnight UTC, giving
        // the day count and the end of the search window.
        _localeCalendar.setTime(startDate);
        _localeCalendar.roll(Calendar.DATE, false);
        int daysInMonth = _localeCalendar.get(Calendar.DATE);
        Date endDate = _localeCalendar.getTime();
        // For each rule the search restarts from every day of the month in turn; once a rule has
        // no date left before endDate, its day loop stops.
        for (int h = 0; h < _allHolidays.length; h++) {
            Date curr = startDate;
            for (int day = 1; day <= daysInMonth; day++) {
                _localeCalendar.setTime(startDate);
                _localeCalendar.set(Calendar.DAY_OF_MONTH, day);
                try {
                    Date date = _allHolidays[h].firstBetween(_localeCalendar
                            .getTime(), endDate);
                    if (date != null) {
                        _localeCalendar.setTime(date);
                        _holidays.add(new HolidayInfo(_allHolidays[h], date,
                                _allHolidays[h].getDisplayName(_displayLocale)));
                    } else {
                        break;
                    }
                } catch (RuntimeException ex) {
                    GlopexMain.getInstance().debug(
                            "failed to get holiday between "
                                    + _localeCalendar.getTime() + " and "
                                    + endDate, ex);
                }
            }
        }
    }

    /**
     * Grid geometry set by calculate in slot 0's calendar: weekday index range, the locale's first
     * weekday, row count, month length and the weekday of the 1st.
     */
    private transient int minDay;
    private transient int daysInWeek;
    private transient int firstDayOfWeek;
    private transient int numWeeks;
    private transient int daysInMonth;
    private transient int firstDayInMonth;
    /**
     * False for Hebrew and Arabic display languages, which mirror titles and cells.
     */
    private transient boolean leftToRight;

    /**
     * Maps a 1-based day of the month to its left-to-right cell, written into tmp: with Sunday
     * first and the 1st on Wednesday, day 10 gives n = 10+4-1-1 = 12, column 5 (Friday) and row 1.
     */
    private void dateToCell(int n, Point tmp) {
        n += firstDayInMonth - firstDayOfWeek - minDay;

        if (firstDayInMonth < firstDayOfWeek) {
            n += daysInWeek;
        }

        tmp.x = n % daysInWeek;
        tmp.y = n / daysInWeek;
        return;
    }

    /**
     * Allocating form of the overload above.
     */
    private Point dateToCell(int n) {
        Point result = new Point(0, 0);
        dateToCell(n, result);
        return result;
    }

    /*
     * Table Methods
     */
    public boolean isEditable() {
        return false;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Sets every row to the tallest cell's maximum height, found by rendering each cell.
     */
    public void setMaxRowHeight() {
        setRowHeight(getMaxRowHeight());
    }

    public int getMaxRowHeight() {
        int height = 0;
        int max = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            max = Math.max(getMaxRowHeightForColumn(getColumnModel().getColumn(
                    i)), max);
        }
        return max;
    }

    /**
     * Renders each row of the column and takes the panel's maximum height; as with painting, this
     * moves the shared slot calendars.
     */
    public int getMaxRowHeightForColumn(TableColumn column) {
        int rowHeight = 0;
        int nbRow = getRowCount();
        int max = 0;
        int col = column.getModelIndex();
        for (int i = 0; i < nbRow; i++) {
            TableCellRenderer renderer = getCellRenderer(i, col);
            Component comp = renderer.getTableCellRendererComponent(this,
                    getValueAt(i, col), false, false, i, col);

            rowHeight = comp.getMaximumSize().height;
            max = Math.max(rowHeight, max);
        }
        return max;
    }

    /**
     * Fixes each column width by setting its min and max to one value: preferred width raised to
     * averageColSize (10 when not positive) and cut to maxColSize (an even share of the table
     * width when not positive, which divides by the column count).
     */
    public void resizeTable(int averageColSize, int maxColSize) {
        int tableWidth = getSize().width;
        int nbCol = getColumnCount();
        if (averageColSize <= 0) {
            averageColSize = 10;
        }
        if (maxColSize <= 0) {
            maxColSize = tableWidth / nbCol;
        }
        Vector cappedCols = new Vector();
        int w = 0;
        int usedW = 0;
        int cappedColsTotalW = 0;
        for (int col = 0; col < nbCol; col++) {
            TableColumn column = getColumn(getColumnName(col));
            w = getPreferredWidthForColumn(this, column);
            // Columns wider than the cap are kept with their preferred width for the leftover
            // share below.
            if (w < averageColSize) {
                w = averageColSize;
            } else if (w > maxColSize) {
                cappedCols.addElement(new Object[] { column, new Integer(w) });
                cappedColsTotalW += w;
                w = maxColSize;
            }
            column.setMinWidth(w);
            column.setMaxWidth(w);
            usedW += w;
        }

        // Leftover width goes to the capped columns in proportion to their preferred width. With a
        // gap of 10 and capped widths 100 then 200, the shares of 33.3% and 66.7% give 3 and 6, a
        // total of 9. The last capped column, once totalGap holds every share, also takes the
        // remaining 1.
        if (tableWidth != 0 && usedW < tableWidth) {
            // Nothing is shared out while the table has no width, when the columns already fill
            // it, or when no column was capped.
            int gap = tableWidth - usedW;
            int totalGap = 0;
            for (int i = 0; i < cappedCols.size(); i++) {
                Object[] objs = (Object[]) cappedCols.elementAt(i);
                TableColumn column = (TableColumn) objs[0];
                Integer colWidthInteger = (Integer) objs[1];
                float colWidthPercent = colWidthInteger.intValue() * 100f
                        / cappedColsTotalW;
                int colGap = (int) (colWidthPercent * gap / 100);
                totalGap += colGap;
                if (i == cappedCols.size() - 1) { // this is the last col, we add the gap left
                    int finalGap = gap - totalGap;
                    column.setMinWidth(maxColSize + colGap + finalGap);
                    column.setMaxWidth(maxColSize + colGap + finalGap);
                } else {
                    column.setMinWidth(maxColSize + colGap);
                    column.setMaxWidth(maxColSize + colGap);
                }
            }
        }
        sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Wider of the header and any rendered cell, each with 2 pixels added; throws
     * IllegalArgumentException for a null table or column.
     */
    protected static int getPreferredWidthForColumn(JTable table,
            TableColumn column) {
        if (table == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table");
        }
        if (column == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table column");
        }

        // we need to add space, so the column is not too small
        int extra = 2;
        int colHeaderWidth = columnHeaderWidth(table, column) + extra;
        int colWidth = widestCellInColumn(table, column) + extra;

        return (colHeaderWidth > colWidth) ? colHeaderWidth : colWidth;
    }

    /**
     * Uses the column's own header renderer, else the header's default one, and measures its
     * preferred width.
     */
    protected static int columnHeaderWidth(JTable table, TableColumn column) {
        Object value = column.getHeaderValue();
        TableCellRenderer headerRenderer = column.getHeaderRenderer();

        if (headerRenderer == null) {
            headerRenderer = table.getTableHeader().getDefaultRenderer();
        }

        Component c = headerRenderer.getTableCellRendererComponent(table,
                value, false, false, 0, 0);

        return c.getPreferredSize().width;
    }

    public DateRenderer newDateRenderer() {
        return new DateRenderer(this);
    }

    /**
     * Compares the date's day, month and year in the location's zone with those captured at the
     * last calculate, so today stays fixed until the grid is recalculated.
     */
    protected boolean isToday(Date date) {
        synchronized (_gregCal) {
            _gregCal.setTime(date);
            return today == _gregCal.get(Calendar.DAY_OF_MONTH)
                    && tomonth == _gregCal.get(Calendar.MONTH)
                    && toyear == _gregCal.get(Calendar.YEAR);
        }
    }

    /**
     * Renders every row of the column and returns the largest preferred width, 0 when the table
     * has no rows.
     */
    protected static int widestCellInColumn(JTable table, TableColumn column) {
        if (table == null) {
            throw new IllegalArgumentException("widestCellInColumn null table");
        }
        if (column == null) {
            throw new IllegalArgumentException(
                    "widestCellInColumn null table column");
        }

        int col = column.getModelIndex();
        int width = 0;
        int maxw = 0;

        for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(row, col);

            Component c = cellRenderer.getTableCellRendererComponent(table,
                    table.getValueAt(row, col), false, false, row, col);

            width = c.getPreferredSize().width;

            maxw = (width > maxw) ? width : maxw;
        }

        return maxw;
    }

    /**
     * Set when the date, locale or a calendar changes; refresh runs calculate only while it is
     * true.
     */
    private transient boolean dirty = true;

    /**
     * ICU holiday rules for the display locale, set by setCalendarLocale's setCalLocale call.
     */
    private transient Holiday[] _allHolidays;

    /**
     * HolidayInfo entries for the month, rebuilt by setHolidays and scanned in order by the
     * renderer.
     */
    private transient ArrayList _holidays = new ArrayList();
    /**
     * Null when construction failed, in which case no phase instants are computed.
     */
    private transient CalendarAstronomer astro;
    private transient Location location;

    /**
     * Next new moon after the month start; newM2 holds the previous one, and the other phases
     * follow the same pair pattern. All stay null unless calculate has an astronomer.
     */
    private transient Date newM;

    private transient Date firstM;

    private transient Date fullM;

    private transient Date lastM;

    private transient Date newM2;

    private transient Date firstM2;

    private transient Date fullM2;

    private transient Date lastM2;

    /**
     * Today's year, day of month and month in the location's zone, set by calculate and read by
     * isToday.
     */
    protected int toyear;

    protected int today;

    protected int tomonth;
}
