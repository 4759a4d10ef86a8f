package com.telnorix.iploc.gui;

import com.telnorix.gui.MultiLineArea;
import com.telnorix.iploc.Appointment;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.DateUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

/**
 * Live countdown to an alarm: its text and the time left, updated every second while the dialog
 * is open. It beeps once when the time is up.
 */
public class CountdownPanel extends JPanel {
    private Appointment alarm;
    private JLabel timeL;
    private Timer timer;
    private boolean beeped;

    public CountdownPanel(Appointment alarm) {
        this.alarm = alarm;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        MultiLineArea whatA = new MultiLineArea(alarm.getWhat(), 3, 30);
        whatA.setOpaque(false);
        add(whatA);
        // Styled like the stopwatch display.
        timeL = new JLabel(countdownText(alarm, System.currentTimeMillis()));
        timeL.setFont(new Font("Helvetica", Font.BOLD, 16));
        timeL.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        timeL.setForeground(Color.yellow);
        timeL.setBackground(Color.black);
        timeL.setHorizontalAlignment(SwingConstants.CENTER);
        timeL.setOpaque(true);
        add(timeL);
        // Not started here; showDialog starts it and stops it.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
    }

    private void update() {
        long left = remaining(alarm, System.currentTimeMillis());
        timeL.setText(DateUtil.toElapsedString(left));
        // remaining() never goes below zero, so every tick after the due time sees 0. The flag
        // limits it to one beep per panel.
        if (left == 0 && !beeped) {
            beeped = true;
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Milliseconds from now to the alarm, never below zero. A recurrent alarm counts down to its
     * next occurrence after now.
     */
    static long remaining(Appointment alarm, long now) {
        long due = alarm.getStartDueDate(now);
        // A result of 0 falls back to the stored start date.
        if (due == 0L) {
            due = alarm.getStartDueDate();
        }
        // A due time 90000 ms ahead gives 90000, and a past due time gives 0.
        return Math.max(0L, due - now);
    }

    static String countdownText(Appointment alarm, long now) {
        return DateUtil.toElapsedString(remaining(alarm, now));
    }

    /**
     * Modal, with Close as its only option; the timer runs only while the dialog is shown.
     */
    public void showDialog() {
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[] { ConfigManager
                        .getInstance().getString("glopex.gui.close") });
        JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("glopex.gui.countdown"));
        // Refreshed before showing, so the first frame is current instead of waiting a second for
        // the timer.
        update();
        timer.start();
        dialog.pack();
        dialog.show();
        // The dialog is modal, so show() returns only after it closes, and the timer stops with
        // it.
        timer.stop();
    }
}
