/*
 * Builds a modal about window over the application's main frame and shows it from its own
 * constructor. The window has a titled panel at the top with the license holder text, the splash
 * image in the centre, and an OK button at the bottom. Because the dialog is modal, constructing
 * it blocks the caller until the dialog is hidden. The OK button and the window close box both
 * hide and dispose it.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericButton;
import com.telnorix.gui.GenericDialog;
import com.telnorix.gui.MultiLineJLabel;
import com.telnorix.iploc.ApplicationI;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends GenericDialog {
	/**
	 * Makes a centred 12-point Arial label, sets the classpath icon when a path is given, and
	 * appends the label to the container; it returns the label so callers can adjust it further.
	 */
	private JLabel addLabel(String text, String iconPath, Container container) {
		JLabel nameL =  new JLabel(text, JLabel.CENTER);
		if (iconPath != null) {
			nameL.setIcon(new ImageIcon(this.getClass().getResource(iconPath)));
		}
		nameL.setFont(new Font("Arial", Font.PLAIN, 12));
		nameL.setVerticalTextPosition(JLabel.CENTER);
		container.add(nameL);
		
		return nameL;
	}
	
	private MultiLineJLabel addMultilineLabel(String text, String iconPath, Container container) {
		MultiLineJLabel nameL =  new MultiLineJLabel(text);
		JLabel[] ll = nameL.getLabels();
		for (int i = 0; i < ll.length; i++) {
			ll[i].setVerticalTextPosition(JLabel.CENTER);
			ll[i].setFont(new Font("Arial", Font.PLAIN, 12));					
			// Only the first line of the multi-line label gets the icon, so the icon appears once
			// beside the text block.
			if (iconPath != null && i == 0) {
				ll[i].setIcon(new ImageIcon(this.getClass().getResource(iconPath)));
			}
		}
	
		container.add(nameL);
		
		return nameL;
	}

	public AboutDialog() {
		super(GlopexMain.getInstance().getFrame(), ApplicationI.APP_NAME, true);
		
		Container p = getContentPane();
		
		p.setLayout(new BorderLayout());
		
		// Shows whom the license is issued to.
		JPanel lp = new JPanel();
		lp.setLayout(new FlowLayout());
		lp.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString("glopex.gui.licensed_to")));		
		
		p.add(lp, BorderLayout.NORTH);
		
		String licenseInfo = LicenseManager.getInstance().getLicenseInfo();
		lp.add(new JLabel(licenseInfo));

		// Splash logo
		
		JPanel mp = new JPanel();
		mp.setLayout(new BoxLayout(mp, BoxLayout.Y_AXIS));				
		p.add(mp, BorderLayout.CENTER);
		
		mp.add(new JLabel(
				new ImageIcon(this.getClass().getResource("/resources/images/glopex_splash.gif"))
		));		
		
		// Bottom panel with ok button
		JPanel bp = new JPanel();
		bp.setLayout(new BorderLayout());
		bp.setBorder(BorderFactory.createEtchedBorder());
		JButton ok =  new GenericButton(ConfigManager.getInstance().getString("glopex.gui.ok"));
		ok.setIcon(new ImageIcon(this.getClass().getResource("/toolbarButtonGraphics/general/About24.gif")));
		ok.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AboutDialog.this.setVisible(false);
					AboutDialog.this.dispose();				
				}
			}
		);				
		bp.add(ok);		

		p.add(bp, BorderLayout.SOUTH);
		
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				AboutDialog.this.setVisible(false);
				AboutDialog.this.dispose();
			}
		});

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// pack() has to run before getSize(), because until then the size does not reflect the
		// laid-out content. The dialog is centred horizontally and set 100 pixels below the
		// vertical centre: on a 1920x1080 screen a 400x300 dialog lands at 760,490.
		this.pack();
		this.setLocation((screenSize.width/2) - (this.getSize().width/2),
		                 (screenSize.height/2) - (this.getSize().height/2) + 100);
		this.setVisible(true);		
	
	}

}
