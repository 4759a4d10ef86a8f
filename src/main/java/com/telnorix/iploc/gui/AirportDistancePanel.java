/*
 * Lets the user compute the flight distance between two airports. Each of the two code fields has
 * a search button that opens one shared LocationWizard and copies the chosen location's airport
 * code into that field. The calculate button reads both codes, calls AirportDistance.calculate and
 * writes the result as an HTML table into a read-only editor pane below. Input and lookup failures
 * are reported through DispatcherSupport error events with the exception message. showDialog
 * places the panel in a modal option pane and stores the dialog, which the calculate handler
 * repacks after the table changes.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.AirportDistance;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.DateUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class AirportDistancePanel extends JPanel {
	/**
	 * Renders list cells whose values are ImageIcons, showing each icon with its description as
	 * the text; one label instance is reconfigured and returned for every cell.
	 */
	static class CountriesRenderer extends JLabel
		implements ListCellRenderer
	{
		private final AirportDistancePanel panel;
		
		public CountriesRenderer(AirportDistancePanel panel) {
			this.panel = panel;
			// A JLabel is not opaque by default, so without this line the selection background set
			// below would not be painted.
			setOpaque(true);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
		{
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Any value that is not an ImageIcon fails here with a ClassCastException.
			ImageIcon icon = (ImageIcon)value;
			setText(icon.getDescription());
			setIcon(icon);

			return this;
		}
	}
	
	protected JDialog dialog;
	protected ReTextField arrivingAirportF;
	protected ReTextField departAirportF;
	protected JButton  searchDepartingB;
	protected JButton  searchArrivingB;
	protected JButton  calculateDistanceB;
	protected LocationWizard wizard;
	protected JEditorPane htmlPane;

	public AirportDistancePanel(Location location) throws ClassNotFoundException, IOException  {

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());

		// One wizard, seeded with the location passed in, serves both search buttons.
		this.wizard = new LocationWizard(location, false, false);
		GridBagConstraints constraints = new GridBagConstraints();
		// Row 0 holds the departing label, field and search button. Row 1 holds the arriving
		// label, field and search button, with the calculate button in the fourth column.
		constraints.insets = new Insets (1,1,1,1);	
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.EAST;
		constraints.weightx = 0.0;
		constraints.anchor = GridBagConstraints.EAST;		
		buttonPanel.add(
			new JLabel(
				ConfigManager.getInstance().getString("glopex.gui.departAirport")),
    			constraints
		);

		departAirportF = new ReTextField(buttonPanel, "", 10);
		try {
			departAirportF.addTextListener(new ReTextField.TextListener() {
				public void setText(String text) {
					
				}

				public void becameNonEmpty() {
					
				}

				public void becameEmpty() {
					
				}}
				, false
			);
		} catch (TooManyListenersException e1) {
		}
		constraints.gridx++;
		constraints.fill = GridBagConstraints.EAST;
		constraints.weightx = 0.0;
		constraints.anchor = GridBagConstraints.EAST;
		buttonPanel.add(departAirportF, constraints);
		searchDepartingB = new JButton(
				ConfigManager.getInstance().getString("glopex.gui.searchAirport"));
		searchDepartingB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Location loc = wizard.showDialog(null, false);
					// If no location is returned, or the location has no airport code, the field
					// keeps whatever text it had.
					if (loc != null) {
						if (loc.hasAirportCode()) {
							departAirportF.setText(loc.getAirportCode());
						}
					}	
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to find departing airport", ex
					);
				}
			}
		});
		constraints.gridx++;
		buttonPanel.add(searchDepartingB, constraints);
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.fill = GridBagConstraints.EAST;		
		constraints.weightx = 0.0;
		constraints.anchor = GridBagConstraints.EAST;		
		buttonPanel.add(
			new JLabel(ConfigManager.getInstance().getString("glopex.gui.arrivingAirport")),
			constraints);
		
		arrivingAirportF = new ReTextField(buttonPanel, "", 10);
		try {
			arrivingAirportF.addTextListener(new ReTextField.TextListener() {
				public void setText(String text) {
					
				}

				public void becameNonEmpty() {
					
				}

				public void becameEmpty() {
					
				}}
				, false
			);
		} catch (TooManyListenersException e1) {}
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		buttonPanel.add(arrivingAirportF, constraints);
		searchArrivingB = new JButton(
				ConfigManager.getInstance().getString("glopex.gui.searchAirport"));
		searchArrivingB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Location loc = wizard.showDialog(null, false);
					if (loc != null) {
						if (loc.hasAirportCode()) {
							arrivingAirportF.setText(loc.getAirportCode());
						}
					}	
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to find arriving airport", ex
					);
				}
			}
		});
		constraints.gridx++;
		buttonPanel.add(searchArrivingB, constraints);

		calculateDistanceB = new JButton(
			ConfigManager.getInstance().getString("glopex.gui.calculateDistance"));
		calculateDistanceB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String departing = departAirportF.getText().trim();
					String arriving = arrivingAirportF.getText().trim();
					// Both codes are trimmed first, so a field of only spaces counts as empty. The
					// departing check comes first, so when both are empty only its message is
					// reported.
					if (departing.length() == 0) {
						throw new IOException("Please enter or select departing airport coded");
					}
					if (arriving.length() == 0) {
						throw new IOException("Please enter or select arriving airport coded");
					}					
					AirportDistance distance = AirportDistance.calculate(
						departing, 
						arriving
					);
					// No distance comes back for a page without a result, e.g. an unknown code.
					if (distance == null) {
						throw new IOException("No distance found from " + departing + " to " + arriving);
					}
					// The cell values come straight from the AirportDistance result, and
					// DateUtil.toElapsedString turns the block and flight times into text.
					htmlPane.setText(
						"<html><body><table border=\"2\">"
						+ "<tr><td>Departing Airport</td><td>" 
							+ distance.getDepartureAirport() + "/" + distance.getDepartureCity() + "</td></tr>" 
						+ "<tr><td>Arriving Airport</td><td>" 
							+ distance.getArrivalAirport() + "/" + distance.getArrivalCity() + "</td></tr>"
						+ "<tr><td>Block Time</td><td>" + DateUtil.toElapsedString(distance.getBlockTime())  + "</td></tr>"
						+ "<tr><td>Flight Time</td><td>" + DateUtil.toElapsedString(distance.getFlightTime())  + "</td></tr>"					
						+ "<tr><td>Distance</td><td>" + distance.getMileage() + " miles/" + distance.getKm() + "km</td></tr>"
						+ "</table></body></table>"
					);

					// Repacking lets the dialog resize to fit the new table; dialog is null until
					// showDialog has run, and then this step is skipped.
					if (dialog != null) {
						dialog.pack();
					}
					
				} catch (Exception ex) {
					// Only the message is passed, with no throwable, so the validation messages
					// above reach the user as written.
					DispatcherSupport.getInstance().fireErrorEvent(ex.getMessage(), null);
				}
			}
		});
		constraints.gridx++;
		buttonPanel.add(calculateDistanceB, constraints);
		add(buttonPanel);

		
	    // The calculate listener above reads htmlPane only when clicked, and by then this
	    // assignment has run.
	    htmlPane = new JEditorPane();
	    htmlPane.setEditable(false);
	    htmlPane.setContentType("text/html");
	    JScrollPane htmlView = new JScrollPane(htmlPane);
	    // The 400x400 preferred size gives the empty pane room before any result is shown.
	    htmlView.setPreferredSize(new Dimension(400, 400));
	    htmlView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    add(htmlView);
    }
	
	/**
	 * Shows the panel in a modal pane with a single Close option, parented on the main frame, and
	 * keeps the dialog in the field so the calculate handler can repack it.
	 */
	public void showDialog() {
		String title = ConfigManager.getInstance().getString("glopex.gui.calculateDistance");

		Object[] options = new Object[] {
			ConfigManager.getInstance().getString("glopex.gui.close")
		};

		JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options);
	
		dialog = pane.createDialog(GlopexMain.getInstance().getFrame(), title);

		dialog.setModal(true);

		// On the event thread show() blocks directly. From another thread, invokeAndWait runs it
		// on the event thread, and this method returns only after the dialog is closed.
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
			} catch (Exception ex) {
			}
		}

		Object value = pane.getValue();

		if (value == null) {
			
		} else if (value == options[0]) {
			
		}
	}	
	
}
