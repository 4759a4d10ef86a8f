/*
 * Builds and shows a non-modal dialog, owned by the main frame, that displays one HTML tip at a
 * time from TipManager. A checkbox writes the show-tips setting to ConfigManager on every click,
 * Next fetches and shows the next tip, and both Close and the window's close button hide and
 * dispose the dialog. The constructor waits until the main frame is showing before it positions
 * and shows itself.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericButton;
import com.telnorix.gui.GenericDialog;
import com.telnorix.iploc.ApplicationI;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.TipManager;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.border.BevelBorder;

/**
 * 
 * This class displays tips.
 * 
 */
public class TipsDialog extends GenericDialog {
    /**
     * Blocks the calling thread, polling every 200 ms with no time limit, until the main frame
     * exists and is showing. It then sets the dialog to 600x400 and shows it.
     */
    public TipsDialog() throws Exception {
        super(GlopexMain.getInstance().getFrame(), ApplicationI.APP_NAME, false);
        Container cp = this.getContentPane();
        cp.setLayout(new BorderLayout());
        // The checkbox text comes from a message template filled with the application name and
        // version.
        final JCheckBox showTipsCB = new JCheckBox(ConfigManager.getInstance()
                .messageFormatWithKey("glopex.gui.showTips",
                        new Object[] { ApplicationI.APP_NAME, ApplicationI.APP_VERSION }));
        showTipsCB.setSelected(ConfigManager.getInstance().showTips());
        showTipsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                ConfigManager.getInstance().setShowTips(showTipsCB.isSelected());
            }
        });
        cp.add(showTipsCB, BorderLayout.NORTH);
        // The first tip is taken before the pane exists; each Next press then advances TipManager
        // by one more.
        String firstTip = TipManager.getInstance().nextTip();
        final JEditorPane tipL = new JEditorPane("text/html", "");

        tipL.setEditable(false);
        // Gives the read-only editor pane the colours and border of a label.
        LookAndFeel.installColors(tipL, "Label.background", "Label.foreground");
        LookAndFeel.installBorder(tipL, "Label.border");
        tipL.setText(firstTip);
        tipL.setFont(new Font("Courier", Font.ITALIC, 12));
        // Replaces the label border installed just above.
        tipL.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        cp.add(new JScrollPane(tipL), BorderLayout.CENTER);
        JPanel bp = new JPanel();
        bp.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bp.setBorder(BorderFactory.createCompoundBorder());
        cp.add(bp, BorderLayout.SOUTH);
        JButton closeB = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.close"));
        closeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                setVisible(false);
                dispose();
            }
        });
        bp.add(closeB);
        JButton nextTipB = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.next_tip"));
        nextTipB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                try {
                    // A failure leaves the current tip shown and is not reported.
                    tipL.setText(TipManager.getInstance().nextTip());
                } catch (Throwable t) {
                }
            }
        });
        bp.add(nextTipB);
        JPanel ep = new JPanel();
        ep.setLayout(new FlowLayout(FlowLayout.LEFT));

        ep.setBorder(BorderFactory.createCompoundBorder());
        cp.add(ep, BorderLayout.WEST);
        JLabel iconL = new JLabel("");
        iconL.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/TipOfTheDay24.gif")));
        ep.add(iconL);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                setVisible(false);
                dispose();
            }
        });

        Frame frame = GlopexMain.getInstance().getFrame();
        // wait for frame to initialize
        while (frame == null || !frame.isShowing() || !frame.isVisible()) {
            try {
                Thread.currentThread().sleep(200);
            } catch (InterruptedException ex) {
            }
            frame = GlopexMain.getInstance().getFrame();
        }

        Dimension d = frame.getSize();

        // The position uses only the frame's size, not its place on screen, together with the
        // dialog's size before setBounds. For a 1000x800 frame and a dialog still 0x0, it lands at
        // (500, 400) with size 600x400.
        this.setBounds(d.width / 2 - this.getSize().width / 2, d.height / 2
                - this.getSize().height / 2, 600, 400);
        // A content pane that is not a JComponent makes the cast throw, and the exception is
        // caught and ignored.
        try {
            ((JComponent) cp).setPreferredSize(new Dimension(400, 400));
        } catch (Exception ex) {
        }
        this.setVisible(true);
    }

}
