/*
 * Base panel for location-based calculations. Its top row holds a scrollable location list, a
 * button that opens a LocationWizard to add a location, and a Calculate button that invokes the
 * subclass's calculate(); the centre inputPanel is left empty for subclasses to fill. Exceptions
 * from either button are reported as error events through DispatcherSupport instead of reaching
 * Swing. showDialog wraps the whole panel in a modal option pane with a single Close option.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public abstract class AbstractLocationPanel extends JPanel {
	protected JPanel topP;
	protected JPanel inputPanel;
	protected LocationList locsL;
	protected JButton calcB;
	protected JDialog dialog;		
	
	public AbstractLocationPanel() throws IOException, ClassNotFoundException  {

		
		setLayout(new BorderLayout());
		
		topP =  new JPanel();
		
		// Location panel/combo
		JPanel locP = new JPanel();
		locP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString("glopex.gui.selloc")));			
		locP.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.location")));
		
		locsL = new LocationList();
		
		// Use a scrollpane
		JScrollPane sp = new JScrollPane(locsL);
		locP.add(sp);
		
		// For selecting a new location
		JButton selectB = new JButton(ConfigManager.getInstance().getString("glopex.gui.selectnewloc"));
		selectB.setIcon(
			new ImageIcon(this.getClass().getResource("/resources/images/EditBook.gif"))
		);
		locP.add(selectB);
		selectB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {					
					LocationWizard wizard = new LocationWizard(null, true, true);				
					final Location newLocation = wizard.showDialog(null, false);
					// A null result leaves the list untouched. When the wizard reports that the
					// default location changed, the whole list is reloaded; otherwise only the new
					// location is appended.
					if (newLocation != null) {
						if (wizard.changedDefaultLocation()) {
							locsL.refresh();
						} else {
							locsL.add(newLocation);
						}
					} 
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent("Failed to select new location", ex);
				}
			}
		});
		
		topP.add(locP);
	
		calcB =  new JButton(ConfigManager.getInstance().getString("glopex.gui.calculate"));
		topP.add(calcB);
		calcB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					calculate();				
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent("Failed to calculate", ex);
				}
			}
		});
		
		add(topP, BorderLayout.NORTH);
		
		// It is created at the end of this constructor, so subclass constructors, which run
		// afterwards, can set its layout and add their own fields.
		inputPanel = new JPanel();
		add(inputPanel, BorderLayout.CENTER);	
	}
	
	/**
	 * Runs on the event thread from the Calculate button's listener, which turns anything it
	 * throws into an error event.
	 */
	protected abstract void calculate();

	
	protected void showDialog(String title) {
		Object[] options = new Object[] {
				ConfigManager.getInstance().getString("glopex.gui.close")				
		};
		JOptionPane pane =  new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options);

		dialog = pane.createDialog(GlopexMain.getInstance().getFrame(), title);
		dialog.setModal(true);

		// Showing a modal dialog blocks until the dialog closes. Off the event thread,
		// invokeAndWait moves the work onto that thread, so the calling thread also waits for the
		// dialog to close.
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
	}

}
