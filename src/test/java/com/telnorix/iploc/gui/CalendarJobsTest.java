package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;
import com.telnorix.iploc.Location;

/** Time > Calendar: the month grid and titles of two calendars side by side. */
public class CalendarJobsTest {
    static Object field(Object o, String name) throws Exception {
        // Always looks the field up on CalendarFrame, whatever o is.
        Field f = CalendarFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String cell(CalendarTable t, int row, int col) {
        Component c = t.getCellRenderer(row, col).getTableCellRendererComponent(t,
                t.getValueAt(row, col), false, false, row, col);
        // A light grey background marks a day outside the shown month. The prefix lets one string
        // comparison check it.
        StringBuffer sb = new StringBuffer(c.getBackground().equals(Color.lightGray) ? "grey:" : "");
        for (Component l : ((Container) c).getComponents())
            sb.append(((JLabel) l).getText().trim()).append('|');
        return sb.toString();
    }

    /** Shows December 2026 (Dec 1 is a Tuesday) and returns the frame. */
    static CalendarFrame december(Location l) throws Exception {
        CalendarFrame frame = new CalendarFrame(l);
        ((CalendarTable) field(frame, "calTable")).setDate(new Date(1797854400000L)); // 2026-12-22
        // Called directly so the titles follow the date just set.
        java.lang.reflect.Method m = CalendarFrame.class.getDeclaredMethod("updateMonthName");
        m.setAccessible(true);
        m.invoke(frame);
        return frame;
    }

    static String title(CalendarFrame frame, int slot) throws Exception {
        return ((JLabel[]) field(frame, "monthLabel"))[slot].getText();
    }

    /** Berlin (east of UTC): the title, weekday columns, shading and holidays match the month. */
    @Test
    public void monthOfAnEasternCity() throws Exception {
        CalendarFrame frame = december(LocationJobsTest.city("Berlin", "DE", "Germany",
                "Europe/Berlin", 52.5f, 13.4f));
        CalendarTable t = (CalendarTable) field(frame, "calTable");
        assertEquals("Dezember, 2026 n. Chr.", title(frame, 0));
        assertEquals("Jumada II, 1448 AH", title(frame, 1));
        assertEquals("Dienstag", t.getColumnName(1));
        // The first row starts on Monday, November 30, which is greyed as outside December.
        assertEquals("grey:30 Nov|21 Jumada II|", cell(t, 0, 0));
        assertEquals("1 Dez|22|", cell(t, 0, 1));
        // Row 3, column 3 is Thursday, December 24.
        assertEquals("24|15|Full Moon|", cell(t, 3, 3));
        assertEquals("25|16|Weihnachtstag|", cell(t, 3, 4));
    }

    /** New York (weeks start on Sunday, Dec 31 lies in week 1): December has 5 rows. */
    @Test
    public void decemberWhereTheLastWeekIsWeekOne() throws Exception {
        CalendarFrame frame = december(LocationJobsTest.city("New York", "US", "United States",
                "America/New_York", 40.7f, -74.0f));
        CalendarTable t = (CalendarTable) field(frame, "calTable");
        // With Sunday-first weeks, Nov 29 - Dec 5 through Dec 27 - Jan 2 makes 5 rows.
        assertEquals(5, t.getRowCount());
        assertEquals("1 Dec|22|", cell(t, 0, 2));
    }

    /** Find 46: shown in Hebrew the days run right to left, each date under its own weekday. */
    @Test
    public void rightToLeftDatesUnderTheirWeekdays() throws Exception {
        CalendarFrame frame = december(LocationJobsTest.city("Jerusalem", "IL", "Israel",
                "Asia/Jerusalem", 31.8f, 35.2f));
        CalendarTable t = (CalendarTable) field(frame, "calTable");
        Locale hebrew = new Locale("iw", "IL");
        t.setCalLocale(hebrew);
        // ICU's weekday names are indexed by DAY_OF_WEEK (1 = Sunday), and index 0 is unused.
        String[] weekdays = new DateFormatSymbols(new GregorianCalendar(), hebrew).getWeekdays();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        for (int col = 0; col < 7; col++) {
            // Each column's date must fall on the weekday its header names.
            c.setTime((Date) t.getValueAt(0, col));
            assertEquals(weekdays[c.get(Calendar.DAY_OF_WEEK)], t.getColumnName(col));
        }
        c.setTime((Date) t.getValueAt(0, 6)); // the week's first day, on the right
        assertEquals(29, c.get(Calendar.DAY_OF_MONTH)); // Sunday, November 29
    }

    /** Weekday columns cut to the maximum share the spare width out, and fill the table. */
    @Test
    public void resizedColumnsFillTheTable() throws Exception {
        CalendarFrame frame = december(LocationJobsTest.city("Berlin", "DE", "Germany",
                "Europe/Berlin", 52.5f, 13.4f));
        CalendarTable t = (CalendarTable) field(frame, "calTable");
        int[] wanted = new int[t.getColumnCount()];
        for (int c = 0; c < wanted.length; c++)
            wanted[c] = CalendarTable.getPreferredWidthForColumn(t,
                    t.getColumnModel().getColumn(c));
        // A fixed table width of 1000 for the columns to fill.
        t.setSize(1000, 400);
        t.resizeTable(10, 40);
        t.doLayout();
        assertColumnsFill(t, wanted, 1000);
    }

    /** Each column is at least as wide as wanted, and together they fill the width. */
    static void assertColumnsFill(JTable t, int[] wanted, int width) {
        int sum = 0;
        for (int c = 0; c < wanted.length; c++) {
            int w = t.getColumnModel().getColumn(c).getWidth();
            assertTrue(c + ": " + w + " < " + wanted[c], w >= wanted[c]);
            sum += w;
        }
        // The widths must add up to exactly the table width, with no gap and no overflow.
        assertEquals(width, sum);
    }

    /** Slip 2: with the Islamic calendar chosen in the first slot, its title reads Jumada II. */
    @Test
    public void jumadaTwoTitleFollowsTheShownSlot() throws Exception {
        CalendarFrame frame = december(LocationJobsTest.city("London", "GB", "United Kingdom",
                "Europe/London", 51.5f, -0.1f));
        ((JComboBox[]) field(frame, "calMenu"))[0].setSelectedIndex(1); // Islamic first
        assertTrue(title(frame, 0), title(frame, 0).startsWith("Jumada II, 1448"));
        // The second slot shows the Gregorian month in which 1 Jumada II falls.
        assertEquals("November, 2026 AD", title(frame, 1)); // at 1 Jumada II
    }
}
