/*
 * Adds a date spinner to the top of the input panel it inherits from the location panel, for
 * subclasses whose calculation needs a date as well as a location. The superclass constructor runs
 * first, so inputPanel already exists when its layout is replaced here.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public abstract class AbstractLocDatePanel extends AbstractLocationPanel {	
	protected JPanel datePanel;
	protected JSpinner spinner;
	protected SpinnerDateModel model;
	
	public AbstractLocDatePanel() throws IOException, ClassNotFoundException  {
		
		inputPanel.setLayout(new BorderLayout());
		
		// The model starts at the current time with no lower or upper bound, and Calendar.HOUR is
		// its step field.
		model = new SpinnerDateModel(new Date(), null, null, 
            Calendar.HOUR);
		

		datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout());	
		datePanel.add(
			new JLabel(ConfigManager.getInstance().getString("glopex.gui.date"))
		);	
		spinner = new JSpinner(model);
		datePanel.add(spinner);
		inputPanel.add(datePanel, BorderLayout.NORTH);

	}		
}
