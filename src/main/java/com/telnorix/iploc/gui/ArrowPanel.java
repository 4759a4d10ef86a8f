/*
 * Draws a compass dial with an arrow as a Swing label, painting into an offscreen image created on
 * the first paint. The constructor converts a bearing in degrees into the dial's units of 6
 * degrees. ArrowPainter lays out the dial geometry once from the component rectangle and the font
 * metrics. Each paint redraws the dial, its marks and the arrow into the image and copies the
 * image to the screen.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.util.ConfigManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * Draws a compass dial with an arrow pointing at the given angle.
 */
public class ArrowPanel extends JLabel {
    /**
     * Angle between each side of the arrowhead and the shaft.
     */
    public final static double theta = Math.toRadians(20);
    /**
     * Length in pixels of each side of the arrowhead.
     */
    public final static int headlength = 10;
    
    private Dimension size;
    private Image offImage;
    private Graphics offG; // offscreen image environment
    private long delay; // in milliseconds
    private Font cfont;
    private FontMetrics cfm; // font attribs for the dial
    private Rectangle arect; // constructed for width & height
    private int border; // in pixels
    private ArrowPainter arrow;
    /**
     * Arrow direction in dial units: one unit is 6 degrees, so 60 units make a full turn.
     */
    private float arrowAngle;
    private String text;
    
    public class ArrowPainter {
        private Dimension size; // total dimension
        private FontMetrics fm;
        private Point start; // top-left of arr
        private Point center; // center of arr (arr is circular)
        private int radius; // in pixels
        private int diameter; // in pixels
        private Point[] numeralPoints; // of arr numerals
        private String[] numerals; // compass marks, e.g. N[0],E[3],S[6],W[9]
        private int arrowRadius; // pixels from center
        private int minuteRadius; // in pixels from center
        private int hourRadius; // in pixels from center
        /**
         * The -PI/2 offset turns the screen's zero angle, which points right, so that unit 0
         * points up to north; screen y grows downward, so angles run clockwise.
         */
        private double startAngle = Math.PI / 2; // in rads
        /**
         * One dial unit of 6 degrees, the unit arrowAngle is given in.
         */
        private double angleStep = Math.PI / 30; // in rads
        private double minuteStep = angleStep / 60; // in rads
        private double hourStep = minuteStep / 12; // in rads
        
        public ArrowPainter(Rectangle r, FontMetrics fm) {
            this.fm = fm;
            size = new Dimension(r.width, r.height);
            // The dial is a circle that fits the smaller side of the rectangle and is anchored at
            // its top-left corner.
            diameter = Math.min(r.width, r.height);
            radius = diameter / 2;
            start = new Point(r.x, r.y + 0);
            center = new Point(start.x + radius, start.y + radius);
            arrowRadius = radius;
            minuteRadius = (int) (0.90 * radius);
            hourRadius = (int) (0.70 * radius);
            // The compass marks sit at 80% of the radius, inside the rim.
            setArrowNumbers(80 * radius / 100);
        }
        
        public void draw(Graphics g) {
            int x, y;
            
            // Paint back with dark gray
            g.setColor(ConfigManager.COLOR_DARK_GRAY);
            g.fillOval(start.x, start.y, diameter, diameter);
            // Draw yellow rim
            g.setColor(ConfigManager.COLOR_DARK_YELLOW);
            g.drawOval(start.x, start.y, diameter, diameter);
            // draw arr numerals
            for (int i = 0; i < numeralPoints.length; i++) {
                g.drawString(numerals[i], numeralPoints[i].x,
                        numeralPoints[i].y);
            }
            
            g.setColor(ConfigManager.COLOR_BROWN);
            // Example: a bearing of 90 degrees is 15 units, and 15 * PI/30 - PI/2 = 0, so the tip
            // lies at the right edge, pointing east.
            x = (int) (center.x + arrowRadius *
                    Math.cos(arrowAngle * angleStep - startAngle));
            y = (int) (center.y + arrowRadius *
                    Math.sin(arrowAngle * angleStep - startAngle));
            g.drawLine(center.x, center.y, x, y);
            // Adding PI reverses the shaft direction, so the two sides of the head run back from
            // the tip toward the center, each theta off the shaft.
            double angle = Math.atan2(y - center.y, x - center.x) + Math.PI;
            int x1 = (int) (x + Math.cos(angle - theta) * headlength);
            int y1 = (int) (y + Math.sin(angle - theta) * headlength);
            int x2 = (int) (x + Math.cos(angle + theta) * headlength);
            int y2 = (int) (y + Math.sin(angle + theta) * headlength);
            g.fillPolygon(new int[] {x1, x, x2}, new int[] {y1, y, y2}, 3);
        }
        
        private void setArrowNumbers(int radius) {
            numeralPoints = new Point[12];
            numerals = new String[12];
            // Twelve marks 30 degrees apart; indexes 0, 3, 6 and 9 get N, E, S and W, and the rest
            // get dots.
            double step = Math.PI / 6;
            
            numerals[0] = "N";
            for (int i = 1; i < numeralPoints.length; i++) {
                if (i == 3) {
                    numerals[i] = "E";
                } else if (i == 6) {
                    numerals[i] = "S";
                } else if (i == 9) {
                    numerals[i] = "W";
                } else {
                    numerals[i] = ".";
                }
            }
            int asc = fm.getMaxAscent();
            int ht = (fm.getMaxAscent() + fm.getMaxDescent()) / 2;
            for (int i = 0; i < numeralPoints.length; i++) {
                int x = (int) (center.x + radius *
                        Math.cos(i * step - startAngle));
                int y = (int) (center.y + radius *
                        Math.sin(i * step - startAngle));
                int wid = fm.stringWidth(numerals[i]) / 2;
                // Centers each mark on its point by moving it left by half its width and down by
                // its ascent minus half the font height.
                numeralPoints[i] = new Point(x - wid, y + asc - ht);
            }
        }
    }
    
    public ArrowPanel(String text, float angle, Dimension size) {
    	this.text = text;
    	// A negative bearing is wrapped once: -90 becomes 270, which gives 45 units and an arrow
    	// pointing west.
    	if (angle < 0) {
    		angle = 360 - Math.abs(angle);
    	}
    	// Dividing degrees by 6 gives dial units.
    	this.arrowAngle = angle / 6;
        this.size = size;
        // The preferred size adds 5 pixels to each side of the dial size.
        setPreferredSize(new Dimension(size.width + 5, size.height + 5));
    }
    
    /**
     * Called lazily because createImage returns null until the component is displayable.
     */
    private void init() {
        setBackground(ConfigManager.COLOR_BLUE);
        delay = 100;
        border = 10;
        arect = new Rectangle(1, 1, size.width - 1, size.height - 1);
        cfont = new Font("TimesRoman", Font.PLAIN, 10);
        offImage = createImage(size.width, size.height);
        offG = offImage.getGraphics();
        offG.setFont(cfont);
        cfm = offG.getFontMetrics();
        arrow = new ArrowPainter(arect, cfm);
    }
    
    public void paintComponent(Graphics g) {
        paintArrow(g);
    }
    
    /**
     * Synchronized because the offscreen image and its graphics are shared across paint calls, and
     * the first paint builds them. The dial is redrawn over the previous image on each paint.
     */
    public synchronized void paintArrow(Graphics g) {
        if (offG == null) {
            init();
        }
        arrow.draw(offG);
        g.drawImage(offImage, 0, 0, ArrowPanel.this);
        setToolTipText(text);
    }
    
    /**
     * paint and update both lead to paintArrow, bypassing the label's default painting.
     */
    public void paint(Graphics g) {
        update(g);
    }
    
    public void update(Graphics g) {
        paintArrow(g);
    }
}
