package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.iploc.Location;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Internal frame holding an AnalogPanel for one location.
 */
public class AnalogClock extends GenericInternalFrame {

    private AnalogPanel canvas;
    private AnalogPanel.TimeUpdater updater;

    public AnalogClock(Location location, boolean def) {
        super(location.getTimeZone(), true, // resizable
                true, // closable
                true, // maximizable
                false);// iconifiable
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameOpened(InternalFrameEvent e) {
            }

            // Runs after the frame has closed; setClosed(true) on a closed frame returns at once.
            public void internalFrameClosed(InternalFrameEvent e) {
                close();
            }

            public void internalFrameClosing(InternalFrameEvent e) {
            }

            public void internalFrameActivated(InternalFrameEvent e) {
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
            }

            public void internalFrameDeiconified(InternalFrameEvent e) {
            }

            public void internalFrameIconified(InternalFrameEvent e) {
            }
        });

        setRequestFocusEnabled(true);
        setVisible(true);
        // The panel draws in 120x150; the frame is packed around it, title bar and borders
        // included.
        Dimension size = new Dimension(120, 150);
        canvas = new AnalogPanel(location, def, size);
        setContentPane(canvas);
        pack();
        // The panel's updater repaints it from a pooled thread until the frame is closed.
        updater = canvas.new TimeUpdater();
        ThreadPool.getDefaultThreadPool().allocateThread(updater);
    }

    /**
     * A vetoed close is ignored and leaves the frame open, with its clock running.
     */
    public synchronized void close() {
        try {
            this.setClosed(true);
            updater.shutdown();
        } catch (PropertyVetoException e) {
            //ignore
        }
    }
    
    public Location getGeoLocation() {
        return canvas.getGeoLocation();
    }
}
