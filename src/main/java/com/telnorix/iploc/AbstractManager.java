/*
 * Gives subclasses property-change notification and background persistence. Each
 * firePropertyChange call notifies the listeners registered through the add methods and marks the
 * instance dirty. Two callers then run the subclass's save() whenever dirty is set: a saver task
 * handed to the default thread pool at construction, and a JVM shutdown hook. Both swallow any
 * error from save().
 */
package com.telnorix.iploc;

import com.telnorix.tools.tpool.ThreadPool;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This class provides abstract functionality that allow listeners to listen to
 * changes and also writes the settings after configured intervals
 * 
 */
public abstract class AbstractManager {
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Nothing in this class sets it back to false, so while it stays true each saver cycle calls
     * save() again.
     */
    protected boolean dirty = false;

    /**
     * This class thread saves the settings at fixed intervals when they have
     * changed.
     * 
     */
    private class SaverThread implements Runnable {
        boolean shutdown;

        /**
         * Waits 90 seconds before the first check, then checks every 60 seconds. An exception from
         * save() or an interrupt is swallowed and the loop goes on, so the task ends only after
         * shutdown() sets the flag.
         */
        public synchronized void run() {
            try {
                Thread.currentThread().sleep(90000);
            } catch (Throwable t) {
            }
            while (!shutdown) {
                try {
                    if (dirty)
                        save();
                    Thread.currentThread().sleep(60000);
                } catch (Throwable t) {
                }
            }
        }

        void shutdown() {
            shutdown = true;
        }
    }

    protected AbstractManager() {
        ThreadPool.getDefaultThreadPool().allocateThread(new SaverThread());
        try {
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        if (dirty)
                            save();
                    } catch (Throwable t) {
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    public abstract void save() throws Exception;

    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String propertyValue,
            PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyValue, listener);
    }

    public synchronized void removePropertyChangeListener(String propertyValue,
            PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyValue, listener);
    }

    public synchronized boolean hasListeners(String propertyValue) {
        return pcs.hasListeners(propertyValue);
    }

    protected void firePropertyChange(String name, String oldValue,
            String newValue) {
        pcs.firePropertyChange(name, oldValue, newValue);
        // dirty is set even when PropertyChangeSupport sends no event because the old and new
        // values are equal and non-null.
        this.dirty = true;
    }
}
