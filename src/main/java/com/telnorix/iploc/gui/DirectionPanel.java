/*
 * Lets the user pick two locations and shows the direction from the first to the second against
 * true and magnetic north. Both search buttons share one LocationWizard and store their pick in
 * src or dst. The calculate button reads both, gets the two direction rows from KaabaDirection,
 * and rebuilds inputPanel with two arrow panels and the text pane with an HTML summary. showDialog
 * wraps the panel in a modal option dialog and keeps it in dialog, so a later calculation can
 * repack it to fit the new content.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.KaabaDirection;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DirectionPanel extends JPanel {
    protected JDialog dialog;
    protected JTextField arrivingCityF, departCityF;
    protected JButton searchDepartingB, searchArrivingB, calculateDirectionB;
    protected LocationWizard wizard;
    protected Location src, dst;
    protected JEditorPane text;
    protected JPanel inputPanel;

    public DirectionPanel() throws ClassNotFoundException, IOException {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	JPanel panel = new JPanel();
	panel.setLayout(new GridBagLayout());
	// One wizard serves both search buttons, so each search reuses the same dialog object.
	wizard = new LocationWizard(null, false, false);
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.insets = new Insets(1, 1, 1, 1);
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.fill = GridBagConstraints.EAST;
	constraints.weightx = 0;
	constraints.anchor = GridBagConstraints.EAST;
	panel.add(new JLabel(
		ConfigManager.getInstance().getString("glopex.gui.firstcity")),
		constraints);

	departCityF = new JTextField(20);
	departCityF.setEditable(false);
	// The constraints object is reused, so each later add moves one column right and keeps every
	// setting not reassigned.
	constraints.gridx++;
	constraints.fill = GridBagConstraints.EAST;
	constraints.weightx = 0;
	constraints.anchor = GridBagConstraints.EAST;
	panel.add(departCityF, constraints);

	searchDepartingB = new JButton(ConfigManager.getInstance().getString(
		"glopex.gui.searchcity"));
	searchDepartingB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		try {
		    Location location = wizard.showDialog(null, false);
		    // A cancelled search returns null and leaves the earlier choice and its field text as
		    // they were.
		    if (location != null) {
			src = location;
			departCityF.setText(location.getDisplayLocation());
		    }
		} catch (Exception e) {
		    DispatcherSupport.getInstance().fireErrorEvent(
			    "Failed to find departing airport", e);
		}
	    }
	});
	constraints.gridx++;
	panel.add(searchDepartingB, constraints);

	// Row 2
	constraints.gridx = 0;
	// gridx is reset to 0 before this, so the second city row starts again in the first column.
	constraints.gridy++;
	constraints.fill = GridBagConstraints.EAST;
	constraints.weightx = 0;
	constraints.anchor = GridBagConstraints.EAST;
	panel.add(new JLabel(
		ConfigManager.getInstance().getString("glopex.gui.secondcity")),
		constraints);
	arrivingCityF = new JTextField(20);
	arrivingCityF.setEditable(false);
	constraints.gridx++;
	constraints.anchor = GridBagConstraints.WEST;
	panel.add(arrivingCityF, constraints);

	searchArrivingB = new JButton(ConfigManager.getInstance().getString(
		"glopex.gui.searchcity"));
	searchArrivingB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		try {
		    Location location = wizard.showDialog(null, false);
		    if (location != null) {
			dst = location;
			arrivingCityF.setText(location.getDisplayLocation());
		    }
		} catch (Exception e) {
		    DispatcherSupport
			    .getInstance()
			    .fireErrorEvent(
				    "Failed to find arriving airport", e);
		}
	    }
	});
	// The calculate button goes in the fourth column of the second row, after the arriving search
	// button.
	constraints.gridx++;
	panel.add(searchArrivingB, constraints);

	calculateDirectionB = new JButton(ConfigManager.getInstance()
		.getString("glopex.gui.finddir"));
	calculateDirectionB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		try {
		    // These exceptions only carry the prompt to the catch below, which reports the message
		    // as an error event.
		    if (src == null) {
			throw new java.io.IOException(
				"Please select first city");
		    }
		    if (dst == null) {
			throw new java.io.IOException(
				"Please select second city");
		    }
		    // Row 0 of the result goes with the true-north label and row 1 with the magnetic-north
		    // label; each row's three ints become the single value an ArrowPanel takes via
		    // Location.getLongitude.
		    int[][] directions = KaabaDirection.calculate(src
			    .getLatitude(), src.getLongitude(), dst
			    .getLatitude(), dst.getLongitude());
		    String[] s = KaabaDirection.toString(directions);
		    Dimension dim = new Dimension(100, 100);
		    ArrowPanel truePan = new ArrowPanel(s[0], Location
			    .getLongitude(directions[0][0],
				    directions[0][1],
				    directions[0][2]), dim);
		    ArrowPanel magPan = new ArrowPanel(s[1], Location
			    .getLongitude(directions[1][0],
				    directions[1][1],
				    directions[1][2]), dim);
		    // Cleared first so a repeated calculation replaces the previous arrows instead of
		    // adding more cells to the one-row, two-column grid.
		    inputPanel.removeAll();
		    inputPanel.setBorder(BorderFactory
			    .createTitledBorder(new StringBuffer().append(
				    src.getDisplayLocation()).append(" ==> ")
				    .append(dst.getDisplayLocation()).toString()));
		    JPanel panel1 = new JPanel();
		    panel1.setLayout(new FlowLayout());
		    JPanel panel2 = new JPanel();
		    panel2.setLayout(new FlowLayout());
		    panel1.add(new JLabel("True North"));
		    panel1.add(new JLabel(s[0]));
		    panel1.add(truePan);
		    panel2.add(new JLabel("Magnetic North"));
		    panel2.add(new JLabel(s[1]));
		    panel2.add(magPan);
		    inputPanel.add(panel1);
		    inputPanel.add(panel2);
		    // The message gets four arguments in order: first city, second city, true-north text,
		    // magnetic-north text.
		    String info = ConfigManager.getInstance()
			    .messageFormatWithKey(
				    "glopex.gui.cityCoords",
				    new Object[] {
					    src.getDisplayLocation(),
					    dst.getDisplayLocation(), s[0],
					    s[1] });
		    text.setText(info);
		    // dialog is null until showDialog has run, so used on its own the panel skips the
		    // repack.
		    if (dialog != null) {
			dialog.pack();
		    }
		    truePan.repaint();
		    magPan.repaint();

		} catch (Exception e) {
		    // Only the message is reported, with no cause, so a failure inside the calculation
		    // shows just its text.
		    DispatcherSupport.getInstance().fireErrorEvent(
			    e.getMessage(), null);
		}
	    }
	});
	constraints.gridx++;
	panel.add(calculateDirectionB, constraints);
	add(panel);
	// These are created after the listeners that use them, which works because the listeners only
	// run on a click. BoxLayout stacks the selection grid, the arrow panel and the text pane top
	// to bottom.
	text = new JEditorPane();
	text.setContentType("text/html");
	text.setPreferredSize(new Dimension(300, 200));
	text.setEditable(false);
	inputPanel = new JPanel();
	inputPanel.setLayout(new GridLayout(1, 2));
	add(inputPanel);
	add(text);
    }

    /**
     * Builds a modal dialog over the main frame with a single close button and blocks until it is
     * closed.
     */
    public void showDialog() {
	String title = ConfigManager.getInstance().getString("glopex.gui.finddir");
	Object[] options = { ConfigManager.getInstance().getString("glopex.gui.close") };
	JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
		JOptionPane.DEFAULT_OPTION, null, options);

	dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
		title);
	dialog.setModal(true);
	// On the event thread the modal show blocks directly; from any other thread invokeAndWait runs
	// it there and holds the caller until the dialog closes, with failures ignored.
	if (SwingUtilities.isEventDispatchThread()) {
	    dialog.pack();
	    dialog.show();
	} else {
	    try {
		SwingUtilities.invokeAndWait(new Runnable() {
		    public void run() {
			dialog.pack();
			dialog.show();
		    }
		});
	    } catch (Exception ignore) {
	    }
	}
	Object v = pane.getValue();
	if (v != null && v == options[0]) {
	    return;
	}
    }
}
