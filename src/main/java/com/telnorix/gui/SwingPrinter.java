package com.telnorix.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a component, scaled to the page width and cut over as many pages as its height needs.
 */
public class SwingPrinter implements Printable {
    private final String title;
    private final Component component;

    public SwingPrinter(String title, Component component) {
        this.title = title;
        this.component = component;
    }

    /** Asks for the printer first; nothing is printed if the user cancels. */
    public void print() throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(title);
        job.setPrintable(this);
        if (job.printDialog()) {
            job.print();
        }
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // Scale never exceeds 1, so a narrow component prints at its natural size. Math.max avoids
        // dividing by zero for a zero-width component. Example: imageable width 468 and component
        // width 936 give scale 0.5, so each page holds twice the imageable height of the
        // component.
        double scale = Math.min(1.0, pf.getImageableWidth() / Math.max(1, component.getWidth()));
        double pageHeight = pf.getImageableHeight() / scale;
        if (pageIndex * pageHeight >= component.getHeight()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(scale, scale);
        // Moves this page's strip to the top of the imageable area.
        g2.translate(0, -pageIndex * pageHeight);
        // The clip stops the next page's rows from spilling below the strip.
        g2.clipRect(0, (int) (pageIndex * pageHeight), component.getWidth(),
                (int) Math.ceil(pageHeight));
        component.printAll(g2);
        return PAGE_EXISTS;
    }
}
