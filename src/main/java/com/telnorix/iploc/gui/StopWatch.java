/*
 * Runs a stopwatch inside an internal frame. Start, Stop, Lap, Clear and Close buttons drive
 * synchronized methods that keep elapsed time in milliseconds. A TimeUpdater loop on a pooled
 * thread keeps posting update() to the Swing event thread, which redraws the time label. Elapsed
 * time is the sum of finished runs (sofar) plus the current run measured from startTime, and a
 * startTime of 0 marks the watch as stopped. Each lap adds a LapInfo row to the LapTable and
 * refreshes the average-lap label, and closing the frame shuts the loop down.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.iploc.LapInfo;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DateUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class StopWatch extends GenericInternalFrame {

    /**
     * Runnable that periodically refreshes the displayed time.
     */
    class TimeUpdater implements Runnable {
        /**
         * Resume time updates.
         */
        public synchronized void start() {
            this.stop = false;
            notifyAll();
        }

        /**
         * Pause time updates.
         */
        public synchronized void stop() {
            this.stop = true;
            notifyAll();
        }

        /**
         * End time updates for good, once the frame is closed.
         */
        public synchronized void shutdown() {
            this.shutdown = true;
            notifyAll();
        }

        /**
         * Loop until shut down.
         */
        public void run() {
            // While paused, the loop blocks in the untimed wait until start, stop or shutdown
            // notifies it. While running, it waits 1 ms, so it queues roughly a thousand refreshes
            // a second. Every wake-up, paused or not, queues one update(), so the label shows the
            // stopped total right after Stop.
            while (!this.shutdown) {
                try {
                    if (this.stop) {
                        delay();
                    } else {
                        delay(1);
                    }

                    // Label text is changed on the event dispatch thread, so the redraw is posted
                    // there instead of being run on the pool thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            update();
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        public synchronized void delay() throws InterruptedException {
            this.wait();
        }

        public synchronized void delay(int millis)
                throws InterruptedException {
            this.wait(millis);
        }

        TimeUpdater() {
        }

        boolean shutdown;

        /**
         * Starts as true, so the loop sits idle in delay() until the first Start.
         */
        boolean stop = true;
    }

    /**
     * Wall-clock time of the last lap mark or of the latest start. It is 0 while stopped.
     */
    private long lastLapTime;
    /**
     * Milliseconds from all finished runs since the last clear. A new run adds to this, so Stop
     * followed by Start resumes the count instead of restarting it.
     */
    private long sofar;
    /**
     * Wall-clock time when the current run began, or 0 when stopped. update() tests this to tell
     * running from stopped.
     */
    private long startTime;
    /**
     * Sum and count of lap durations, used only for the average-lap label.
     */
    private long lapsum;
    private int numlap;
    private JButton stopB, startB, lapB, clearB;
    private JLabel timeL, avgLapL;
    private LapTable table;
    private TimeUpdater updater;

    /**
     * Builds the button row, the time row and the lap table, stacked vertically, and then starts
     * the refresh loop in its paused state. At first only Start, Clear and Close are enabled.
     * Start and Stop swap the enabled buttons, so Lap works only while running and Clear only
     * while stopped.
     */
    public StopWatch() {
        super(ConfigManager.getInstance().getString(
                "glopex.gui.stopwatch"), true, true, true, false);

        // Closing the frame by any route runs close(), which ends the refresh loop.
        final InternalFrameListener closeListener = new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent e) {
            }

            public void internalFrameClosed(InternalFrameEvent e) {
                StopWatch.this.close();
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
        };

        final Container pane = this.getContentPane();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        // BUTTON PANEL
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        this.startB = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.start"));
        buttonPanel.add(this.startB);
        this.startB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StopWatch.this.startB.setEnabled(false);
                StopWatch.this.clearB.setEnabled(false);
                StopWatch.this.stopB.setEnabled(true);
                StopWatch.this.lapB.setEnabled(true);
                StopWatch.this.start();
            }
        });
        this.stopB = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.stop"));
        buttonPanel.add(this.stopB);
        this.stopB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StopWatch.this.stopB.setEnabled(false);
                StopWatch.this.startB.setEnabled(true);
                StopWatch.this.clearB.setEnabled(true);
                StopWatch.this.lapB.setEnabled(false);
                StopWatch.this.stop();
            }
        });
        this.stopB.setEnabled(false);

        this.lapB = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.lap"));
        this.lapB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StopWatch.this.lap();
            }
        });
        this.lapB.setEnabled(false);
        buttonPanel.add(this.lapB);

        this.clearB = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.clear"));
        buttonPanel.add(this.clearB);
        this.clearB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StopWatch.this.clear();
            }
        });

        final JButton closeB = new JButton(ConfigManager.getInstance()
                .getString("glopex.gui.close"));
        buttonPanel.add(closeB);
        closeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StopWatch.this.close();
            }
        });
        pane.add(buttonPanel);

        // TIME PANEL
        final JPanel timePanel = new JPanel();
        timePanel.setLayout(new FlowLayout());

        timePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.time")));

        // Both labels start at zero elapsed time. The later CENTER alignment call overrides the
        // earlier RIGHT one, so the text is centred.
        this.timeL = new JLabel(DateUtil.toElapsedString(0L));
        this.timeL.setFont(new Font("Helvetica", Font.BOLD, 16));
        this.timeL.setBorder(BorderFactory
                .createBevelBorder(BevelBorder.RAISED));
        this.timeL.setHorizontalAlignment(SwingConstants.RIGHT);
        this.timeL.setForeground(Color.yellow);
        this.timeL.setBackground(Color.black);
        this.timeL.setHorizontalAlignment(SwingConstants.CENTER);
        this.timeL.setVerticalAlignment(SwingConstants.CENTER);
        this.timeL.setOpaque(true);

        timePanel.add(this.timeL);

        timePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.avglap")));

        this.avgLapL = new JLabel(DateUtil.toElapsedString(0L));
        this.avgLapL.setHorizontalAlignment(SwingConstants.RIGHT);
        this.avgLapL.setFont(new Font("Helvetica", Font.BOLD, 16));
        this.avgLapL.setBorder(BorderFactory
                .createBevelBorder(BevelBorder.RAISED));
        this.avgLapL.setHorizontalAlignment(SwingConstants.RIGHT);
        this.avgLapL.setForeground(Color.yellow);
        this.avgLapL.setBackground(Color.black);
        this.avgLapL.setHorizontalAlignment(SwingConstants.CENTER);
        this.avgLapL.setVerticalAlignment(SwingConstants.CENTER);
        this.avgLapL.setOpaque(true);
        timePanel.add(this.avgLapL);

        pane.add(timePanel);

        // TABLE DATA
        this.table = new LapTable();
        final JScrollPane tableSP = new JScrollPane(this.table);
        pane.add(tableSP);

        this.addInternalFrameListener(closeListener);

        this.setRequestFocusEnabled(true);
        this.setVisible(true);
        this.pack();

        // Created after the labels exist, because update() writes to timeL. It starts paused.
        this.updater = new TimeUpdater();
        ThreadPool.getDefaultThreadPool().allocateThread(this.updater);
    }

    /**
     * setClosed(true) fires internalFrameClosed, whose listener calls close() again on the same
     * thread. The monitor is reentrant, and the nested setClosed returns because the frame is
     * already closed, so shutdown simply runs twice. If a listener vetoes the close, the exception
     * is dropped and the loop is not shut down.
     */
    public synchronized void close() {
        try {
            this.setClosed(true);
            this.updater.shutdown();
        } catch (PropertyVetoException e) {
        }
    }

    /**
     * Resets every counter under the lock and posts the label and table reset to the event thread.
     * The UI enables Clear only while the watch is stopped, so the refresh loop is paused when
     * this runs from the button.
     */
    public synchronized void clear() {
        this.lastLapTime = 0L;
        this.sofar = 0L;
        this.startTime = 0L;
        this.lapsum = 0L;
        this.numlap = 0;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                StopWatch.this.avgLapL.setText(DateUtil
                        .toElapsedString(0L));

                StopWatch.this.timeL.setText(DateUtil
                        .toElapsedString(0L));
                StopWatch.this.table.clear();
            }
        });
    }

    /**
     * Sets both marks to now, so the first lap and the current run are both measured from this
     * moment. The earlier total stays in sofar.
     */
    public synchronized void start() {
        this.lastLapTime = System.currentTimeMillis();
        this.startTime = System.currentTimeMillis();
        this.updater.start();
    }

    public synchronized void stop() {
        // Folds the finished run into the total. For example, sofar 5000 with a run that began at
        // T and stops at T+2000 gives sofar 7000, which is shown until the next start.
        this.sofar += System.currentTimeMillis() - this.startTime;

        // Zero marks the stopped state for update() and is overwritten by the next start().
        this.lastLapTime = 0L;
        this.startTime = 0L;
        this.updater.stop();
    }

    /**
     * Runs on the event thread from the posted task. The displayed total is sofar plus the current
     * run. While running, the tooltip shows only the current run in raw milliseconds: 2000 instead
     * of a 7000 total in the example above.
     */
    public synchronized void update() {
        if (this.startTime > 0) {
            this.timeL.setText(DateUtil.toElapsedString(this.sofar
                    + (System.currentTimeMillis() - this.startTime)));
            this.timeL.setToolTipText(String.valueOf(System
                    .currentTimeMillis()
                    - this.startTime));
        } else {
            this.timeL.setText(DateUtil.toElapsedString(this.sofar));
            this.timeL.setToolTipText(DateUtil
                    .toElapsedString(this.sofar));
        }
    }

    /**
     * Records the time since the previous mark as one lap, with its start and end positions on the
     * overall timeline. For example, with sofar 5000, startTime T, lastLapTime T+1000 and now
     * T+3000, it adds LapInfo(6000, 8000, 2000), and lapsum grows by 2000.
     */
    public synchronized void lap() {
        final long now = System.currentTimeMillis();
        final long elapsed = now - this.lastLapTime;
        this.lapsum += elapsed;
        this.numlap++;
        final LapInfo li = new LapInfo(this.lastLapTime - this.startTime
                + this.sofar, now - this.startTime + this.sofar, elapsed);
        this.table.add(li);
        // The next lap is measured from a fresh clock read taken after the row is added, not from
        // now.
        this.lastLapTime = System.currentTimeMillis();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The average uses integer division, so laps of 2000 and 3001 ms give 5001 / 2 =
                // 2500. The fields are read when the task runs on the event thread, not when the
                // lap is taken.
                StopWatch.this.avgLapL.setText(DateUtil
                        .toElapsedString(StopWatch.this.lapsum
                                / StopWatch.this.numlap));
            }
        });
    }

}
