/*
 * Renders the rows of a PrayersTable as printed pages through the java.awt.print Printable
 * callback. Each print call lays out one page from top to bottom: two centered titles, a ruled
 * header row, as many rows as fit starting at pageIndex times the rows per page, and then a ruled
 * footer of credit lines. Row text is built from the table's model, its Gregorian and Islamic
 * calendars and month symbols, and its shared time format. Each calendar is locked while it is
 * reset, because the table's renderers use the same objects.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.IslamicCalendar;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

public class PrayersPrinter implements Printable {
    /**
     * Keeps references to the titles and the table instead of copying rows, so each print call
     * reads whatever rows the model holds at that moment. The 9-point font is made once and reused
     * on every page.
     */
    public PrayersPrinter(String title1, String title2, PrayersTable table,
            boolean ad) {
       
        this.title1 = title1; 
        this.title2 = title2; 
        this.table = table;
        this.ad = ad;
        font = new Font("SansSerif", Font.PLAIN, 9);
    }
    
    /**
     * The printing system calls this with rising pageIndex until it returns NO_SUCH_PAGE. Every
     * page repeats the titles, headers and footer, and the page count follows from the model's row
     * count. The finally block disposes the Graphics it was given on both return paths.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        try {
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(pf.getImageableX(), pf.getImageableY());

            // set the font used for printing.
            g2.setFont(font);

            FontMetrics metrics = g2.getFontMetrics(font);

            // We inset the printed text from the border of the page by 
            // a specific amount.
            double x = pf.getImageableWidth() - metrics.getHeight()*4;
            // The imageable height of the page.
            int y = (int) pf.getImageableHeight();
            // How many lines we can print on one page.
            int linesPerPage = (y/metrics.getHeight()) - 8;
            // Compute the starting point within the text of this page.
            int lineStart = pageIndex * linesPerPage;
            // An empty model ends the job at page 0, so an empty table prints nothing. Otherwise
            // the first index past the last row stops printing.
            if (lineStart >= table.model.times.size()) {
                return Printable.NO_SUCH_PAGE;
            }
   
            y = 0;
            y += metrics.getHeight();
            int w = metrics.stringWidth(title1);
            // center the title text
            g2.drawString(title1, (int) (x/2.0-w/2), y-metrics.getDescent());
            y += metrics.getHeight();
            w = metrics.stringWidth(title2);
            // center the title text
            g2.drawString(title2, (int) (x/2.0-w/2), y-metrics.getDescent());

            y += 2*metrics.getHeight();
            g2.drawLine(0, y, (int) x, y);
            y += metrics.getHeight();
            // Each column slot is as wide as ten X characters, so slot i starts at i times this
            // width.
            w = metrics.stringWidth("XXXXXXXXXX");
            // The second header is blank because each row draws both dates as one string that
            // spans the first two slots.
            String[] headers = { 
                    ConfigManager.getInstance().getString("glopex.gui.date"),
                    "", 
                    ConfigManager.getInstance().getString("glopex.gui.fajr"), 
                    ConfigManager.getInstance().getString("glopex.gui.sunrise"), 
                    ConfigManager.getInstance().getString("glopex.gui.zuhr"), 
                    ConfigManager.getInstance().getString("glopex.gui.asr"),
                    ConfigManager.getInstance().getString("glopex.gui.maghrib"), 
                    ConfigManager.getInstance().getString("glopex.gui.isha") };
            for (int i = 0; i < headers.length; i++) {
                int l = 0;
                // Headers from index 2 on are shifted 25 units left, the same shift the time
                // values use below, so each header stays over its times.
                if (i >= 2)
                    l = -25;
                g2.drawString(" " + headers[i], i * w +l, 
                        y - metrics.getDescent());
            }
            y += metrics.getHeight();
            g2.drawLine(0, y, (int) x, y);
            y += metrics.getHeight();
            StringBuffer sb = new StringBuffer();
            // The static time format is shared with the table's renderers. Setting the location's
            // zone here makes the printed times follow that location's clock.
            PrayersTable.timeF.setTimeZone(table.location.getTz());
            for (int j = 0, nc = table.model.getColumnCount(); j < linesPerPage
                    && j + lineStart < table.model.times.size(); j++) {
                y += metrics.getHeight(); // ready for this line.
                sb.setLength(0);
                Date d = (Date) table.model.getValueAt(j + lineStart, 0);
                // The Gregorian calendar is shared with the table's date renderers, so setTime and
                // the month and day reads happen under its lock. This keeps another thread from
                // resetting it in between.
                synchronized (table.locCal) {
                    table.locCal.setTime(d);
                    String month = table.gregSymbols.getMonths()[table.locCal.get(Calendar.MONTH)];
                    sb.append(month.substring(0, Math.min(3, month.length())));
                    sb.append(" " + table.locCal.get(Calendar.DAY_OF_MONTH));
                }
                sb.append("/");
                synchronized (table.islCal) {
                    table.islCal.setTime(d);
                    String month = table.islSymbols.getMonths()[table.islCal.get(Calendar.MONTH)];
                    // A suffix is appended in this month after cutting to three letters, so the
                    // two Jumada months can still be told apart after truncation.
                    sb.append(month.substring(0, Math.min(3, month.length())));
                    if (table.islCal.get(Calendar.MONTH) == IslamicCalendar.JUMADA_2) {
                        sb.append("I");
                    } 
                    sb.append(" " + table.islCal.get(Calendar.DAY_OF_MONTH));
                    g2.drawString(sb.toString(), 0, y
                            - metrics.getDescent());
                }
                // Model columns 2 up to the column count hold the six times. Each is drawn at its
                // slot start, 25 units to the left, to line up with its header.
                for (int i = 2; i < nc; i++) {
                    d = (Date) table.model.getValueAt(j + lineStart, i);
                    g2.drawString(PrayersTable.timeF.format(d), i * w - 25, y
                            - metrics.getDescent());
                }
            }
            y += metrics.getHeight();
            g2.drawLine(0, y, (int) x, y);
            y += 2*metrics.getHeight();
            g2.drawString(
                    "This prayers schedule was generated using PlexGlobe available from http://www.vendor.example/software/plexglobe", 
                    0, y - metrics.getDescent());
            if (ConfigManager.getInstance().isDebug()) {
                y += metrics.getHeight();
                g2.drawString(
                        "PlexGlobe includes Islamic Calendar, Prayer Schedule, Qibla direction and Adhan for any region of the world.", 
                        0, y - metrics.getDescent());
                y += metrics.getHeight();
                g2.drawString(
                        "In addition, it supports world clock, metric conversion, date conversion, atomic clock, reminders, weather, ", 
                        0, y - metrics.getDescent());
                y += metrics.getHeight();
                g2.drawString(
                        "currency conversion, people search, flight time/distance calculation, translation and information about countries.", 
                        0, y - metrics.getDescent());
            }
            y += 2*metrics.getHeight();
            g2.drawString(
                    "Copyright (c) Example Software, Inc. 1998-2003. " +
                            "                              "+
                    " URL: http://www.vendor.example",
                   0, y - metrics.getDescent());
            y += metrics.getHeight();
             return Printable.PAGE_EXISTS;
        } finally {
            g.dispose();
        }
    }
    
    protected Font font;
    protected boolean ad;
    protected String title1, title2;
    protected PrayersTable table;
}
