package com.telnorix.iploc.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * CalendarPrinter class provides a Printable implementation
 */
public class CalendarPrinter implements Printable {

    /**
     * Constructs printable table
     */
    public CalendarPrinter(String[] titles, CalendarTable table,
            CalendarTable.CalendarModel model) {
        this.titles = titles;
        this.table = table;
        this.model = model;
        font = new Font("SansSerif", Font.PLAIN, 8); //8 point
        // One renderer is created here and reused for every cell on the page.
        dr = table.newDateRenderer();
    }

    /**
     * Method Print Print the JComponent.
     * 
     * @param g
     *            the Graphics to print on.
     * @param pg
     *            the PageFormat.
     * @param pageNum
     *            the page number
     */
    public int print(Graphics g, PageFormat pg, int pageNum) {
        try {
            // Everything goes on one page. Returning NO_SUCH_PAGE for later pages ends the job.
            if (pageNum > 0) {
                return NO_SUCH_PAGE;
            }

            // Convert Graphics to Graphics2D
            Graphics2D g2 = (Graphics2D) g;

            // Translate the origin to be (0,0).
            g2.translate(pg.getImageableX(), pg.getImageableY());

            // Set the font
            g2.setFont(font);

            FontMetrics fm = g2.getFontMetrics(font);

            // Usable width minus four line heights. Titles are centered on half of it and
            // separator lines end at it.
            double hEnd = pg.getImageableWidth() - fm.getHeight() * 4;
            double vEnd = pg.getImageableHeight();
            int linesPerPage = (int) vEnd / fm.getHeight();

            int beginx = 0;
            int beginy = 0;

            // Set x,y equal to the start of the printable area
            int x = beginx;
            int y = beginy;

            // Print the title
            y += fm.getHeight();
            for (int i = 0; i < titles.length; i++) {
                // Lookup midpoint, print the centered title
                x = (int) ((hEnd / 2.0) - fm.stringWidth(titles[i]) / 2);
                // Drawing at y minus descent keeps the text inside the line band that ends at y.
                g2.drawString(titles[i], x, y - fm.getDescent());
                y += fm.getHeight();
            }

            // leave a gap and then print line
            y += fm.getHeight() + fm.getHeight();
            // Draw the separation line
            g2.drawLine(beginx, y, (int) hEnd, y);

            // leave a gap and then print column names
            y += fm.getHeight();
            // x_factor tells how far each column is different from the previous
            // one
            String dateStr = "XXXXXXXXXXXXX";
            // Each column is as wide as 13 X characters. Labels are cut to 11 characters plus
            // "..", so "Wednesday Holiday" prints as "Wednesday H..".
            int x_factor = fm.stringWidth(dateStr);
            for (int i = 0; i < model.columnNames.length; i++) {
                x = i * x_factor + beginx;
                g2.drawString(" " + model.columnNames[i], x, y
                        - fm.getDescent());
            }

            // leave a gap after the line and then print line
            y += fm.getHeight();
            // Draw the separation line
            g2.drawLine(beginx, y, (int) hEnd, y);

            // leave a gap and then print table
            y += fm.getHeight() + fm.getHeight();
            StringBuffer result = new StringBuffer();
            int numColumns = table.model.getColumnCount();
            for (int r = 0; r < model.getRowCount(); r++) {
                int maxLines = -1;
                for (int c = 0; c < model.getColumnCount(); c++) {
                    // Cells must hold Date, and the renderer must return a JPanel of JLabels.
                    // Anything else throws ClassCastException.
                    Date value = (Date) table.model.getValueAt(r, c);
                    Component comp = dr.getTableCellRendererComponent(null,
                            value, false, false, r, c);
                    Component[] list = ((JPanel) comp).getComponents();
                    maxLines = Math.max(maxLines, list.length);
                    for (int i = 0; i < list.length; i++) {
                        String label = ((JLabel) list[i]).getText();
                        // shorten the string if too long
                        if (label.length() > dateStr.length() - 2) {
                            label = label.substring(0, dateStr.length() - 2)
                                    + "..";
                        }

                        x = c * x_factor;
                        g2.drawString(label, x, y + i * fm.getHeight()
                                - fm.getDescent());
                    }
                }
                // at the end draw the lines
                y += fm.getHeight() * maxLines + fm.getHeight();
                // Draw the separation line
                g2.drawLine(beginx, y, (int) hEnd, y);
                y += fm.getHeight() + fm.getHeight();
            }

            // print the footer
            y += fm.getHeight() + fm.getHeight() + fm.getHeight();
            g2
                    .drawString(
                            "This calendar was generated using CalendarDesk available from http://www.vendor.example/software/calendardesk",
                            0, y - fm.getDescent());
            y += fm.getHeight() + fm.getHeight();
            g2
                    .drawString(
                            "Copyright (c) Example Vendor, Inc. 1998-2003.                               URL: http://www.vendor.example",
                            0, y - fm.getDescent());
            y += fm.getHeight();
            return Printable.PAGE_EXISTS;
        }
        finally {
            g.dispose();
        }
    }

    protected Font font;

    // instance vars
    protected String[] titles; // month titles printed at the top

    protected CalendarTable table;

    protected CalendarTable.CalendarModel model;

    protected CalendarTable.DateRenderer dr;
}
