/*
 * Builds the call-to-prayer notice for one prayer index. Its heading holds the localized message
 * for that prayer, the default location's summary and Kaaba direction, and the distance in miles
 * and km. The constructor hands the panel to the default thread pool, where run() plays an audio
 * clip, waits five minutes and then disposes any dialog still held. showDialog shows the panel
 * with a kaaba picture and stops the clip once the dialog returns, so the dialog and clip fields
 * are shared between two threads.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.KaabaDirection;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AdhanPanel extends JPanel implements Runnable {
	/**
	 * Shared formatter in the configured locale with at least two fraction digits and grouping, so
	 * 1234.5 is shown as 1,234.50 in an English locale.
	 */
	private static NumberFormat nf = NumberFormat.getNumberInstance(ConfigManager.getInstance().getLocale());
	static {
		nf.setMinimumFractionDigits(2);
		nf.setGroupingUsed(true);		
	}
	
	protected AudioClip clip;
	protected String title, heading;
	protected JDialog dialog;
	protected int prayer;

	public AdhanPanel(int salat) throws IOException, ClassNotFoundException {
		this.prayer = salat;
		
		setLayout(new BorderLayout());
		
		Location loc = GlopexMain.getInstance().getFavoriteLocations().getDefaultLocation();	
		String dir = ConfigManager.getInstance().getKaabaDirection(
			loc.getLatitude(), loc.getLongitude()
		);

		title = ConfigManager.getInstance().getString("glopex.gui.adhantitle" + salat);		
		// Only entries 0 and 2 are used, labelled in the heading as miles and km.
		double[] distance = KaabaDirection.distance(
			loc.getLatitude(), loc.getLongitude()
		);
		heading = ConfigManager.getInstance().messageFormatWithKey(
			"glopex.gui.adhan" + salat, new Object[] {loc.getSummaryForSalat(), dir}) + 
			" [" + nf.format(distance[0]) + " miles / " + nf.format(distance[2]) + " km]"   ;
		GlopexMain.getInstance().debug("AdhanPanel dir " + dir + ", heading " + heading);
		
		add(new JLabel(heading), BorderLayout.CENTER);
		
		ThreadPool.getDefaultThreadPool().allocateThread(this);

	}


	public void run() {
		
		try {
			
			// prayer 0 plays the fajr adhan
			if (prayer == 0) {
				clip = GlopexMain.getInstance().play("/resources/PlexIpLoc/fajradhan.wav");
			} else {
				clip = GlopexMain.getInstance().play("/resources/PlexIpLoc/adhan.wav");
			}
			// 5 * 60 * 1000 is 300000 ms. When the wait ends, the finally block disposes a dialog
			// that is still held, so an unanswered notice closes itself after five minutes.
			Thread.currentThread().sleep(5 * 60 * 1000);
		} catch (Throwable t) {
			GlopexMain.getInstance().log("Failed to play adhan", t);
		} finally {
			try {
				if (dialog != null)
					dialog.dispose();
			} catch (Throwable t) {
				GlopexMain.getInstance().log("Failed to dispose adhan", t);
			}
		}
	}
	

	protected void showDialog() {
		Object[] options = new Object[] {
				ConfigManager.getInstance().getString("glopex.gui.close")				
		};
		JOptionPane pane =  new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, 
				new ImageIcon(this.getClass().getResource("/resources/images/kaaba.jpg")), 
				options);

		dialog = pane.createDialog(GlopexMain.getInstance().getFrame(), title);
		dialog.setModal(true);

		if (SwingUtilities.isEventDispatchThread()) {
			dialog.pack();
			dialog.show();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						dialog.pack();
						dialog.show();
						// Clearing the field after the dialog closes keeps run() from disposing it
						// again later.
						dialog = null;
					}
				});
			} catch (Exception ex) {
			}
		}	
		
		// clip is still null if the pool thread has not started playing yet or playback failed.
		try {
			if (clip != null)
				clip.stop();
		} catch (Exception e) {
		}		
	}

	
}
