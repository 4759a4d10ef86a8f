/*
 * Replaces the AWT event queue so it can record the time of the last keyboard or mouse input. A
 * pool thread started by the constructor checks that time and locks the screen when password
 * protection is on and the configured lock timeout has passed.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.InputEvent;

public class DefaultEventQueue extends EventQueue implements Runnable {
    /**
     * Delays in milliseconds: 5 minutes before the first check, 2 minutes between checks, and 30
     * seconds after each lock.
     */
    public final static long FIRST_SLEEP = 300000;
    public final static long UNLOCK_SLEEP = 120000;
    public final static long LOCK_SLEEP = 30000;
    /**
     * Written on each dispatched input event and read by the monitor thread; stays 0 until the
     * first input arrives.
     */
    private long lastInput;
    private int num;

    public DefaultEventQueue() {
        ThreadPool.getDefaultThreadPool().allocateThread(this);
    }

    public void run() {
        try {
            try {
                Thread.currentThread().sleep(FIRST_SLEEP);
            } catch (final InterruptedException ex) {
            }
            for (;;) {
                // The lock applies only when protection is on and the idle time exceeds the
                // timeout; with a 600000 ms timeout, input 11 minutes ago triggers it.
                if (ConfigManager.getInstance().isPasswordProtect()
                        && System.currentTimeMillis() - lastInput > ConfigManager
                                .getInstance().getLockTimeout()) {
                    LockScreen.lock(-1, false);
                    try {
                        Thread.currentThread().sleep(LOCK_SLEEP);
                    } catch (final InterruptedException ex) {
                    }
                    continue;
                }
                try {
                    Thread.currentThread().sleep(UNLOCK_SLEEP);
                } catch (final InterruptedException ex) {
                }
            }
        } catch (final Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }

    protected void dispatchEvent(final AWTEvent event) {
        try {
            // Events dispatched off the event thread are logged for debugging, then still
            // dispatched.
            if (EventQueue.isDispatchThread() == false) {
                GlopexMain.getInstance().debug(
                        indent() + "DefaultEventQueue.dispatchEvent("
                                + event.getClass().getName() + ":"
                                + event.getSource() + ":"
                                + event.paramString() + " NON-DISPATCHER?");
            }
            if (event instanceof InputEvent) {
                this.lastInput = System.currentTimeMillis();
            }
            super.dispatchEvent(event);
        } catch (final NullPointerException ex) {
            // NullPointerExceptions raised during dispatch are ignored.
        }
    }

    private String indent() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.num; i++)
            sb.append(' ');
        return sb.toString();
    }
}
