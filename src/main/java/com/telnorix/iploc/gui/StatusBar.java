/*
 * Shows a bottom bar with a connection indicator on the left, the latest status or error message
 * in the centre, and a clock and a new-message label on the right. It listens for message, error
 * and connection events from the dispatcher. Two pool tasks run for its lifetime: one posts the
 * time to the event thread every second, the other clears a message once it has been shown for
 * over a minute. Setting a message stamps messageStatusUpdate, which the eraser reads to decide
 * when to clear.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.FixedInternalFrame;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.ErrorEvent;
import com.telnorix.iploc.event.ErrorListener;
import com.telnorix.iploc.event.MessageStatusEvent;
import com.telnorix.iploc.event.MessageStatusListener;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class StatusBar extends FixedInternalFrame implements
        MessageStatusListener, ErrorListener, NetConnectionListener {
    /**
     * Checks once a minute, so a message is cleared one to two minutes after it was set; e.g. one
     * set 10 s after a check is 50 s old at the next check, too young, and is cleared at the check
     * after, 110 s in.
     */
    class MessageStatusEraser implements Runnable {
        boolean shutdown;

        public void run() {
            while (!shutdown) {
                try {
                    // 0 means no message is shown, so the age test is skipped.
                    if (messageStatusUpdate != 0
                            && (System.currentTimeMillis() - messageStatusUpdate) > 60000) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                clearMessageStatus();
                            }
                        });
                    }
                    // Any exception in an iteration, including an interrupted sleep, is swallowed
                    // and the loop goes on until shutdown is set.
                    Thread.currentThread().sleep(60000);
                } catch (Throwable t) {
                }
            }
        }

        void shutdown() {
            shutdown = true;
        }
    }

    class TimeUpdater implements Runnable {
        boolean shutdown;

        /**
         * Once a second, from a pool thread, hands the time to the event thread for the clock
         * label.
         */
        public void run() {
            while (!shutdown) {
                try {
                    // Taken on the pool thread, so the label shows the moment of capture even if
                    // the event thread runs the update late.
                    final Date date = new Date();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            timeL.setText(DateUtil.DAY_AND_TIME.format(date));
                            timeL.setToolTipText(date.toString());
                        }
                    });
                    Thread.currentThread().sleep(1000);
                } catch (Throwable t) {
                }
            }
        }

        void shutdown() {
            shutdown = true;
        }
    }

    JLabel messageStatus;

    JLabel connectionStatus;

    JLabel timeL;

    JLabel newMessages;

    /**
     * Milliseconds when the current message was set, or 0 after clearing; written where events are
     * delivered and read by the eraser thread.
     */
    long messageStatusUpdate;

    /**
     * Builds the three regions, starts both pool tasks and shows the current connection state from
     * GlopexMain.isAlive before registering for events, so events only reach fully built labels.
     */
    public StatusBar() {
        super("", false, false, false, false, 0.0f, 95.0f, 100.0f, 5.0f);
        this.setRequestFocusEnabled(true);
        this.setVisible(true);
        ((BasicInternalFrameUI) this.getUI()).setNorthPane(null);
        final Container c = getContentPane();
        c.setLayout(new BorderLayout());
        this.setBorder(new BevelBorder(BevelBorder.LOWERED));

        /*
         * Display for connected status
         */
        connectionStatus = new JLabel();
        connectionStatus.setBorder(BorderFactory.createEtchedBorder());
        connectionStatus.setHorizontalAlignment(SwingConstants.CENTER);
        c.add(connectionStatus, BorderLayout.WEST);
        
        /*
         * Display for messages
         */
        JPanel messageP = new JPanel();
        messageP.setLayout(new FlowLayout());
        messageP.add(new JSeparator(SwingConstants.VERTICAL));
        messageStatus = new JLabel();
        messageStatus.setBorder(BorderFactory.createEtchedBorder());
        messageStatus.setHorizontalAlignment(SwingConstants.LEFT);
        messageP.add(messageStatus);
        messageP.add(new JSeparator(SwingConstants.VERTICAL));
        c.add(messageP, BorderLayout.CENTER);

        /*
         * Display for current time and new messages
         */
        JPanel timeAndMsgP = new JPanel();
        timeAndMsgP.setLayout(new FlowLayout());
        timeL = new JLabel();
        timeL.setBorder(new MatteBorder(1, 1, 2, 2,
                Color.black));
        timeL.setHorizontalAlignment(SwingConstants.RIGHT);
        timeAndMsgP.add(timeL);
        timeAndMsgP.add(new JSeparator(SwingConstants.VERTICAL));
        newMessages = new JLabel();
        newMessages.setBorder(new MatteBorder(1, 1, 2, 2,
                Color.black));
        newMessages.setHorizontalAlignment(SwingConstants.RIGHT);
        timeAndMsgP.add(newMessages);

        c.add(timeAndMsgP, BorderLayout.EAST);

        /*
         * Start time updater and message eraser threads
         */
        ThreadPool.getDefaultThreadPool().allocateThread(new TimeUpdater());
        ThreadPool.getDefaultThreadPool().allocateThread(
                new MessageStatusEraser());

        setNetConnectionStatus(GlopexMain.isAlive() ? NetConnectionEvent.CONNECTION_ONLINE
                : NetConnectionEvent.CONNECTION_OFFLINE);

        /*
         * register listeners
         */
        DispatcherSupport.getInstance().addMessageStatusListener(this);
        DispatcherSupport.getInstance().addErrorListener(this);
        DispatcherSupport.getInstance().addNetConnectionListener(this);
    }

    /**
     * Sets text and tooltip, and stamps the time the eraser compares against.
     */
    public void setMessageStatus(String text) {
        messageStatus.setText(text);
        messageStatus.setToolTipText(text);
        this.messageStatusUpdate = System.currentTimeMillis();
    }

    /**
     * Clears message from message status bar
     */
    public void clearMessageStatus() {
        messageStatus.setToolTipText("");
        messageStatus.setText("");
        // Resetting to 0 stops the eraser from clearing again until the next message arrives.
        this.messageStatusUpdate = 0;
    }

    /**
     * Accepts only CONNECTION_ONLINE or CONNECTION_OFFLINE; any other code blanks the text but
     * leaves the previous icon.
     */
    public void setNetConnectionStatus(int status) {
        switch (status) {
        case NetConnectionEvent.CONNECTION_ONLINE:
            connectionStatus.setIcon(new ImageIcon(
                    getClass().getResource("/resources/images/connect.gif")));
            connectionStatus.setText(ConfigManager.getInstance().getString("glopex.gui.online"));
            connectionStatus.setToolTipText(ConfigManager.getInstance().getString("glopex.gui.onlineDesc"));
            break;
        case NetConnectionEvent.CONNECTION_OFFLINE:
            connectionStatus.setIcon(new ImageIcon(getClass().getResource(
                    "/resources/images/disconnect.gif")));
            connectionStatus.setText(ConfigManager.getInstance().getString("glopex.gui.offline"));
            connectionStatus.setToolTipText(ConfigManager.getInstance().getString("glopex.gui.offlineDesc"));
            break;
        default:
            connectionStatus.setText("");
        }

    }

    public void messageStatus(MessageStatusEvent evt) {
        setMessageStatus(evt.getMessage());
    }

    /**
     * Errors reuse the message slot, so the eraser also clears them after one to two minutes.
     */
    public void handleError(ErrorEvent evt) {
        setMessageStatus(evt.message);
    }

    public void connectionChanged(NetConnectionEvent evt) {
        setNetConnectionStatus(evt.getType());
    }
}
