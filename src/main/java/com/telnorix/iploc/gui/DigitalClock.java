/*
 * Shows a location's current time in a small internal frame whose label a background task
 * refreshes. The constructor builds the formatter, wires a close listener, adds the label and only
 * then hands a TimeUpdater to the default thread pool. The updater formats the location's time
 * into the label every 100 ms until close sets its shutdown flag. close also marks the frame
 * closed, so calling it directly and closing the frame both end the updater.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyVetoException;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class DigitalClock extends GenericInternalFrame {
    private JLabel timeL;
    private Calendar calendar;
    private SimpleDateFormat formatter;
    private Location location;
    private TimeUpdater updater;

    /**
     * Runs on a pool thread and loops until its flag is set; it reads the outer label, formatter
     * and location, which must be assigned before it is submitted.
     */
    class TimeUpdater implements Runnable {
	boolean shutdown;

	public void run() {
	    while (!shutdown) {
		try {
		    timeL.setText(formatter.format(location.getTime()));
		    Thread.currentThread().sleep(100);
		} catch (Throwable ignore) {
		}
	    }
	}

	void shutdown() {
	    this.shutdown = true;
	}
    }

    public DigitalClock(Location location) {
	super(location.getTimeZone(), true, true, true, false);
	this.location = location;
	// The formatter is built from the configured date pattern in the location's own locale and zone.
	this.calendar = location.getCalendar();
	Locale locale = location.getLocale();
	formatter = new SimpleDateFormat(ConfigManager.getInstance()
		.getDateFormat(), locale);
	formatter.setTimeZone(location.getTz());
	addInternalFrameListener(new InternalFrameListener() {
	    public void internalFrameActivated(InternalFrameEvent e) {
	    }

	    public void internalFrameClosed(InternalFrameEvent e) {
		close();
	    }

	    public void internalFrameClosing(InternalFrameEvent e) {
	    }

	    public void internalFrameDeactivated(InternalFrameEvent e) {
	    }

	    public void internalFrameDeiconified(InternalFrameEvent e) {
	    }

	    public void internalFrameIconified(InternalFrameEvent e) {
	    }

	    public void internalFrameOpened(InternalFrameEvent e) {
	    }
	});
	setRequestFocusEnabled(true);
	setVisible(true);
	Container contentPane = getContentPane();
	contentPane.setLayout(new FlowLayout());
	setBorder(new BevelBorder(BevelBorder.LOWERED));
	timeL = new JLabel();
	timeL.setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
	timeL.setHorizontalAlignment(SwingConstants.RIGHT);
	contentPane.add(timeL);
	updater = new TimeUpdater();
	// Submitted after the label and formatter exist, since run uses both on its first pass.
	ThreadPool.getDefaultThreadPool().allocateThread(updater);
	setPreferredSize(new Dimension(200, 50));
	pack();
    }

    /**
     * Synchronized because close can run both from the frame-closed listener and from outside
     * callers.
     */
    public synchronized void close() {
	// stop the background updater once the clock is closed
	if (updater != null) {
	    updater.shutdown();
	}
	try {
	    setClosed(true);
	} catch (PropertyVetoException e) {
	}
    }

    public Location getGeoLocation() {
	return location;
    }
}
