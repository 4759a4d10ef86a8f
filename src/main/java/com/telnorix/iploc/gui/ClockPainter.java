package com.telnorix.iploc.gui;

import com.ibm.icu.util.Calendar;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Paints an analog clock face with hour, minute and second hands into the given area. The dial is
 * a circle of the smaller side of the area, at its top-left; room left below the dial shows the
 * time as text. The clock of the default location gets a red rim.
 */
public class ClockPainter {
    private boolean def;
    private Rectangle area;
    private FontMetrics fm;
    private Point start; // top-left of the dial
    private Point center;
    private int radius;
    private int diameter;
    private Point[] numeralPoints;
    private String[] numerals;
    private int secondRadius, minuteRadius, hourRadius;
    private Color bgColor = Color.white;
    /**
     * Angles start at -PI/2 so that zero points at 12 o'clock in screen coordinates.
     */
    private double startAngle = Math.PI / 2;

    public ClockPainter(boolean def, Rectangle r, FontMetrics fm) {
        this.def = def;
        this.area = r;
        this.fm = fm;
        // For a 120x150 area the diameter is 120, the radius 60 and the center is 60 right of and
        // 60 below the top-left.
        diameter = Math.min(r.width, r.height);
        radius = diameter / 2;
        start = new Point(r.x, r.y);
        center = new Point(start.x + radius, start.y + radius);
        // Hands take 90%, 80% and 55% of the radius; with radius 60 they are 54, 48 and 33 pixels
        // long.
        secondRadius = (int) (0.90 * radius);
        minuteRadius = (int) (0.80 * radius);
        hourRadius = (int) (0.55 * radius);
        // Must come after center is set, since the numeral points are placed from it. With radius
        // 60 the numerals sit on a ring of radius 45.
        setNumerals(75 * radius / 100);
    }

    public void setBgColor(Color c) {
        bgColor = c;
    }

    /**
     * Erases the previous frame and paints the face and hands for the time in cal.
     */
    public void draw(Graphics g, Calendar cal) {
        // HOUR_OF_DAY is 0 to 23. The hour hand uses it modulo 12, while the text shows 24-hour
        // time.
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);

        g.setColor(bgColor);
        // Clears from the origin to one pixel past the area, because drawOval paints a pixel
        // beyond the diameter.
        g.fillRect(0, 0, area.x + area.width + 1, area.y + area.height + 1);
        g.setColor(Color.white);
        g.fillOval(start.x, start.y, diameter, diameter);
        g.setColor(def ? Color.red : Color.darkGray);
        g.drawOval(start.x, start.y, diameter, diameter);
        g.setColor(Color.black);
        for (int i = 0; i < numeralPoints.length; i++) {
            g.drawString(numerals[i], numeralPoints[i].x, numeralPoints[i].y);
        }

        // One turn is 43200 s for the hour hand, 3600 s for the minute hand and 60 s for the
        // second hand. At 3:00:00 the hour angle is 10800 * PI / 21600 = PI/2, pointing at 3.
        hand(g, hourRadius, ((h % 12) * 3600 + m * 60 + s) * Math.PI / 21600, Color.black);
        hand(g, minuteRadius, (m * 60 + s) * Math.PI / 1800, Color.darkGray);
        hand(g, secondRadius, s * Math.PI / 30, Color.red);

        // Below the dial when the area is taller than wide, e.g. 120x150.
        if (area.height - diameter > fm.getHeight()) {
            String text = two(h) + ":" + two(m) + ":" + two(s);
            g.setColor(def ? Color.red : Color.black);
            g.drawString(text, center.x - fm.stringWidth(text) / 2, start.y
                    + diameter + fm.getAscent() + 2);
        }
    }

    /**
     * The angle is in radians clockwise from 12. Screen y grows downward, so a growing angle turns
     * clockwise.
     */
    private void hand(Graphics g, int length, double angle, Color c) {
        g.setColor(c);
        g.drawLine(center.x, center.y, (int) (center.x + length
                * Math.cos(angle - startAngle)), (int) (center.y + length
                * Math.sin(angle - startAngle)));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * This radius is the numeral ring, not the dial radius. Index 0 is labeled 12.
     */
    private void setNumerals(int radius) {
        numeralPoints = new Point[12];
        numerals = new String[12];
        double step = Math.PI / 6;
        int asc = fm.getMaxAscent();
        // Each label is centred on its point, as in ArrowPanel.
        int ht = (fm.getMaxAscent() + fm.getMaxDescent()) / 2;
        for (int i = 0; i < 12; i++) {
            numerals[i] = String.valueOf(i == 0 ? 12 : i);
            int x = (int) (center.x + radius * Math.cos(i * step - startAngle));
            int y = (int) (center.y + radius * Math.sin(i * step - startAngle));
            // drawString takes a left baseline point. With a max ascent of 10 and a max descent of
            // 4, ht is 7 and the baseline sits 3 pixels below the point.
            numeralPoints[i] = new Point(x - fm.stringWidth(numerals[i]) / 2, y
                    + asc - ht);
        }
    }
}
