/*
 * Prints a list of appointments as paged text through the Java print API. print() turns each
 * appointment into a start–end–text line followed by a blank line. It uses font metrics from an
 * offscreen image to estimate how many lines fit on a page, and appends one AppointmentPrintable
 * per page range to a Book. Each AppointmentPrintable draws the title and its range of the shared
 * lines array, wrapping long lines to the page width, then hands the graphics to the page format
 * to draw the footer. The lines and fm fields are filled by print() before any page is drawn, and
 * the pages read them.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.Appointment;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

public class AppointmentPrinter    {
    private static final Font DEFAULT_FONT = new Font("Serif", Font.PLAIN, 10);
    protected String [] lines;
    protected Font font;
    protected String title;
    protected Appointment[] appts;
    protected FontMetrics fm;
    protected double width;
    protected double height;
    
 
    /**
     * Only stores the inputs; nothing is measured until print() runs.
     */
    public AppointmentPrinter(String title, Appointment[] appts) {
        this.title = title;
        this.appts = appts;
        font = new Font("SanSerif", Font.PLAIN, 8); 
    }
    /**
     * Synchronized because lines, font and fm are instance fields that the page printables read
     * during pj.print(), so two calls on one printer cannot interleave their setup. Any failure,
     * including one before the dialog, is logged and reported in an error dialog rather than
     * thrown.
     */
    public synchronized void print() {
    	try {
	        PrinterJob pj = PrinterJob.getPrinterJob();
	        PageFormat pf = new FooterFormat(title);
	        
	        // initialize graphics for font metrics
	        // and page imageable area
	        BufferedImage bi = new BufferedImage(100, 100,
	            BufferedImage.TYPE_INT_RGB);
	        Graphics g = GraphicsEnvironment.
	            getLocalGraphicsEnvironment().
	            createGraphics(bi);
	        // The offscreen graphics supplies the font used both for measuring here and, through
	        // the font field, for drawing on each page.
	        font = g.getFont();
	        // fm is only created here when still null; each drawn page replaces it with the
	        // printer's metrics for the same font.
	        if (fm == null)
	            fm = g.getFontMetrics(font);
	        // The usable text area is shrunk by four line heights. The height comes from
	        // FooterFormat, so the footer band is already left out.
	        int iw = (int)(pf.getImageableWidth()-fm.getHeight()*4);
	        int ih = (int)(pf.getImageableHeight()-fm.getHeight()*4);
	        // Each appointment adds two entries, its text line and an empty spacer, so n
	        // appointments give 2n lines; newlines in the text are flattened so that one entry
	        // stays one paragraph.
	        Vector lv = new Vector();
	        for(int a=0; a<appts.length; a++){
	            lv.addElement(AppointmentPanel.dateF.format(new Date(appts[a].getStartDueDate())) + " - " +
	            				AppointmentPanel.dateF.format(new Date(appts[a].getEndDueDate())) + ": " +
	            				appts[a].getWhat().replace('\n', ' '));
	            lv.addElement("");
	        }
	        lines = new String[lv.size()];
	        lv.copyInto(lines);
	      
	        Book book = new Book();
	        // Each pass starts at printed and measures lines until the estimated height reaches
	        // ih; the next page starts at idx + 1. An empty appointment array gives no lines and
	        // no pages.
	        for (int printed = 0, idx = 0; printed < lines.length; printed = idx + 1) {
	            
	            // measure the height needed for each line
	            // until the page is full
	            int heightUsed = 0;
	            for (idx = printed; idx < lines.length && heightUsed < ih; idx++ ){
	                int wrap = fm.stringWidth(lines[idx]);
	                if (wrap > iw) {
	                    heightUsed += (wrap / iw + 1) * (fm.getHeight() + fm.getDescent());
	                } else
	                    heightUsed += fm.getHeight() + fm.getDescent();
	            }
	            // idx is one past the last measured line here, so on the last page the end bound
	            // can reach lines.length + 1; AppointmentPrintable also bounds its loop by
	            // lines.length.
	            book.append(new AppointmentPrintable(printed, idx+1), pf);
	        }
	        
	        pj.setPageable(book);
	        // Cancelling the print dialog ends quietly without printing.
	        if (! pj.printDialog()) {
	            return;
	        }
	        try {
	            pj.print();
	        } catch (PrinterException pe) {
	            GlopexMain.getInstance().log("Unable to print message", pe);
	            JOptionPane.showMessageDialog(null, 
	            		"Unable to print appointments", 
	            		"Unable to print appointments",
	            		JOptionPane.ERROR_MESSAGE);
	        }
	    } catch(Throwable t) {
            GlopexMain.getInstance().log("Unable to print message", t);
            JOptionPane.showMessageDialog(null, 
            		"Unable to print appointments", 
            		"Unable to print appointments",
            		JOptionPane.ERROR_MESSAGE);
	    }
        
    }
    /**
     * A page format that is also the footer painter: getImageableHeight reserves a footer band for
     * the body, and print draws the date stamp near the bottom. AppointmentPrintable reaches print
     * by casting its PageFormat.
     */
    static class FooterFormat extends PageFormat implements Printable
    {
        
        /**
         * smaller font for footer
         */
        private static final Font mFooterFont = new Font("Serif", Font.ITALIC, 10);
        /**
         * no sense in having footer page take up whole page...
         * about 1/4 inch should do!
         */
        private static final float mFooterHeight = 18f;
        
        /**
         * Short date and time in the configured locale, shared by all footers.
         */
        private static final DateFormat mDateFormat =
        DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT, ConfigManager.getInstance().getLocale());
        
        /**
         * Date Stamp
         */
        private String mDateStr = mDateFormat.format(new Date());
        
        /**
         * Only measured in print to get the line metrics; the footer draws the date stamp alone.
         */
        private String title;
        
        /**
         * Constructor
         * @param title the title used when measuring the footer line
         */
        FooterFormat(String title)
        {
        	this.title = title;
        }
        
        /** Overrides the superclass to remove the height of our footer. */
        public double getImageableHeight()
        {
            // Example: a 720-point imageable height leaves 702 points for the body; an imageable
            // height under 18 points gives 0 rather than a negative height.
            double imgHt = super.getImageableHeight();
            
            // Find how much space is left
            double rest = imgHt - mFooterHeight;
            
            // If it's too small, shoot it down
            if (rest < 0)
                rest = 0.0;
            return rest;
        }
        
        /**
         * Draw the page footer.
         */
        public int print(Graphics g, PageFormat pf, int pg)
        {
            // Drawing on a copy keeps the font and paint changes from reaching the caller's
            // graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setPaint(Color.black);
            g2.setFont(mFooterFont);
            LineMetrics lm = mFooterFont.getLineMetrics(title + " -- " + mDateStr,
            		g2.getFontRenderContext());
            // Positioned from the superclass's full imageable area, not the reduced one, then
            // raised by the descent, the leading and a further 50 points.
            float y = (float) (super.getImageableY() + super.getImageableHeight()
            - lm.getDescent() - lm.getLeading()-50);
            
            g2.drawString(mDateStr, (int) super.getImageableX(), (int) y);
            g2.dispose();
            return PAGE_EXISTS;
        }
    }
    
    
    /**
     * Draws one page: the title, then lines[start] up to but not including end, with the range cut
     * off at the array length.
     */
    class AppointmentPrintable implements Printable {
        
        private int start;
        private int end;
        
        AppointmentPrintable(int start, int end) {
            this.start = start;
            this.end = end;
        }
        
        public int print(Graphics g, PageFormat pf, int pg)
        {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                // move Graphics origin to (x,y) of the Imageable area
                // so that we don't have to worry about the margins
                g2.translate(pf.getImageableX(),pf.getImageableY());
                g2.setPaint(Color.black);
                g2.setFont(font);
                fm = g2.getFontMetrics(font);
                
                // need to compute width and height of the
                // Imageable area in real coords
                width = pf.getImageableWidth()-fm.getHeight()*4;
                height = pf.getImageableHeight()-fm.getHeight()*4;
                // The title is drawn at y 20 and the body starts at y 40, both relative to the
                // translated imageable origin.
                g2.drawString(title, 0, 20);
                g2.setFont(font);
                TextLayout tl = null;
                Point2D.Float pen = new Point2D.Float();
                pen.y += 40;
                for (int i=start;
                i < end && i<lines.length;
                i++) {
                String l = lines[i];
                // A blank line advances the pen by the height of the last drawn layout; before any
                // layout has been drawn on the page it adds nothing.
                if (l == null || l.trim().length() == 0) {
                    if (tl != null) {
                        float ht = tl.getDescent() + tl.getLeading() + tl.getAscent();
                        pen.y += ht;
                    }
                    continue;
                }
                
                AttributedCharacterIterator aci = new AttributedString(l).getIterator();
                LineBreakMeasurer lbm = new LineBreakMeasurer(aci, g2.getFontRenderContext());
                // Wraps at the full imageable width, while pagination measured against the
                // narrower iw.
                float wrappingWidth = (float)pf.getImageableWidth();
                // Each nextLayout call takes as many characters as fit in wrappingWidth, so a long
                // line becomes several layouts stacked downward, each by its ascent, then by its
                // descent plus leading.
                while (lbm.getPosition() < aci.getEndIndex()) {
                    tl = lbm.nextLayout(wrappingWidth);
                    if (tl == null) {
                        break;
                    }
                    pen.y += tl.getAscent();
                    // Right-to-left layouts are aligned to the right edge of the wrapping width.
                    float dx = tl.isLeftToRight() ?
                    0 : (wrappingWidth - tl.getAdvance());
                    tl.draw(g2, pen.x + dx, pen.y);
                    pen.y += tl.getDescent() + tl.getLeading();
                }
                }
                // Disposed before the footer, which is drawn on the original graphics through its
                // own copy.
                g2.dispose();
                
                Printable p = null;
                try {
                    // are we footered?
                    p = (Printable) pf;
                    p.print(g, pf, pg);
                } catch (Exception nae) {
                    // no, you aren't
                    System.out.println("********** FOOTER FAILED " + nae);
                }
                
                // The Book supplies the page count, so each printable only reports that its page
                // exists.
                return Printable.PAGE_EXISTS;
            } finally {
                g2 = null;
            }
            
        }
    }
    
}
