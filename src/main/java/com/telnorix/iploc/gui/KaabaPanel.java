/*
 * Shows the direction toward the Kaaba for the location chosen in the inherited location list, as
 * two labelled arrows for true and magnetic north plus an HTML message below them. calculate()
 * rebuilds the inherited inputPanel on every run and repacks the dialog, if there is one, so it
 * fits the new content.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.KaabaDirection;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KaabaPanel extends AbstractLocationPanel {
    JEditorPane text;

    public KaabaPanel() throws IOException, ClassNotFoundException {
        // 1 row to show arrows
        inputPanel.setLayout(new GridLayout(1, 2));
        text = new JEditorPane();
        // The HTML content type makes the message set in calculate render as HTML.
        text.setContentType("text/html");
        text.setPreferredSize(new Dimension(300, 200));
        text.setEditable(false);
        add(text, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Throws when no location is selected, leaving the previous display as it was. Row 0 of the
     * result is used for true north and row 1 for magnetic north; each row's three parts go
     * through Location.getLatitude to give the value its ArrowPanel draws.
     */
    protected void calculate() {
        Location loc = locsL.getSelectedLocation();
        if (loc == null) {
            throw new RuntimeException("Please Select Location");
        }
        int[][] degrees = KaabaDirection.calculate(loc.getLatitude(), loc
                .getLongitude());
        String[] degreeArray = KaabaDirection.toString(degrees);
        Dimension arrowDimension = new Dimension(100, 100);
        ArrowPanel trueNorthArrowPanel = new ArrowPanel(degreeArray[0], Location
                .getLatitude(degrees[0][0], degrees[0][1], degrees[0][2]),
                arrowDimension);
        ArrowPanel magneticNorthArrowPanel = new ArrowPanel(degreeArray[1],
                Location.getLatitude(degrees[1][0], degrees[1][1],
                        degrees[1][2]), arrowDimension);

        // Clearing first keeps repeated calculations from stacking extra panels in the grid.
        inputPanel.removeAll();
        JPanel trueNorthPanel = new JPanel();
        trueNorthPanel.setLayout(new FlowLayout());

        JPanel magneticNorthPanel = new JPanel();
        magneticNorthPanel.setLayout(new FlowLayout());

        inputPanel.setBorder(BorderFactory.createTitledBorder(loc
                .getDisplayLocation()));

        trueNorthPanel.add(new JLabel("True North"));
        trueNorthPanel.add(new JLabel(degreeArray[0]));
        trueNorthPanel.add(trueNorthArrowPanel);

        magneticNorthPanel.add(new JLabel("Magnetic North"));
        magneticNorthPanel.add(new JLabel(degreeArray[1]));
        magneticNorthPanel.add(magneticNorthArrowPanel);

        inputPanel.add(trueNorthPanel);
        inputPanel.add(magneticNorthPanel);

        final String msg = ConfigManager.getInstance()
                .messageFormatWithKey(
                        "glopex.gui.kaabaCoords",
                        new Object[] { loc.getCityStateCountry(),
                                degreeArray[0], degreeArray[1] });
        text.setText(msg);
        // Packing is done only when a dialog exists, so the dialog resizes to the new content.
        if (dialog != null) {
            dialog.pack();
        }
        trueNorthArrowPanel.repaint();
        magneticNorthArrowPanel.repaint();
    }

    /**
	 * Show dialog
	 */
    public void showDialog() {
        showDialog(ConfigManager.getInstance().getString("glopex.gui.kaaba"));
    }

}
