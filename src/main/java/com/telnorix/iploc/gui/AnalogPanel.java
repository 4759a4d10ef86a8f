/*
 * Draws an analog clock for one Location. Each paint sets a private calendar to the location's
 * current time, has a ClockPainter draw it into an off-screen image, copies that image to the
 * screen and sets the tooltip to the same time formatted in the location's zone. The off-screen
 * image and painter are built lazily on the first paint, since createImage needs a displayable
 * component. Repaints are driven from outside, for instance by a TimeUpdater.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;

public class AnalogPanel extends JLabel {
    private boolean def;

    private Dimension size;

    private Image offImage;

    private Graphics offG;

    private long delay;

    private Color bgcolor;

    private Font cfont;

    private FontMetrics cfm;

    private Rectangle arect;

    private int border;

    private ClockPainter aclock;

    private Calendar calendar;

    private SimpleDateFormat formatter;

    private Date currentDate;

    private Location location;

    /**
     * Requests a repaint every 100 ms until shutdown() is called; errors are printed and the loop
     * continues. AnalogClock runs one for its panel; panels in a TimeTable are redrawn by the
     * table's own updater.
     */
    class TimeUpdater implements Runnable {
        boolean shutdown;

        public void run() {
            while (!shutdown) {
                try {
                    repaint();
                    Thread.sleep(100L);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        void shutdown() {
            shutdown = true;
        }
    }

    public AnalogPanel(Location location, boolean def, Dimension size) {
        this.location = location;
        this.def = def;
        // Cloned so that setting the time while painting never changes the location's own
        // calendar.
        calendar = (Calendar) this.location.getCalendar().clone();
        Locale locale = this.location.getLocale();
        formatter = new SimpleDateFormat(ConfigManager.getInstance()
                .getDateFormat(), locale);
        formatter.setTimeZone(this.location.getTz());
        this.size = size;
        // Two pixels larger than the drawing area on each axis.
        setPreferredSize(new Dimension(size.width + 2, size.height + 2));
    }

    public synchronized void init() {
        // Runs once; later calls keep the existing image and painter.
        if (offImage != null) {
            return;
        }
        bgcolor = Color.white;
        delay = 100;
        border = 10;
        // The painter draws inside a rectangle inset by one pixel from the image edge.
        arect = new Rectangle(1, 1, size.width - 1, size.height - 1);
        offImage = createImage(size.width, size.height);
        offG = offImage.getGraphics();
        offG.setColor(bgcolor);
        offG.fillRect(0, 0, size.width, size.height);
        cfont = new Font("TimesRoman", Font.PLAIN, 8);
        offG.setFont(cfont);
        cfm = offG.getFontMetrics();
        aclock = new ClockPainter(def, arect, cfm);
    }

    /**
     * aclock exists only after init(), so this works once the panel has painted or init() was
     * called.
     */
    public void refresh(Color c) {
        aclock.setBgColor(c);
        repaint();
    }

    public void paintComponent(Graphics g) {
        paintClock(g);
    }

    public synchronized void paintClock(Graphics g) {
        if (offG == null) init();
        currentDate = location.getTime();
        calendar.setTime(currentDate);
        aclock.draw(offG, calendar);
        g.drawImage(offImage, 0, 0, this);
        setToolTipText(formatter.format(currentDate));
    }
    
    // Draw the clock image directly instead of the default component painting
    public void paint(Graphics g) {
        // paint and update both go straight to paintClock, bypassing default painting, so each
        // repaint copies the freshly drawn off-screen image.
        update(g);
    }

    public void update(Graphics g) {
        paintClock(g);
    }
    
    public Location getGeoLocation() {
        return location;
    }    

}
