/*
 * Extends the location panel into a weather view: the base button is relabelled, and an uneditable
 * HTML pane inside a scroll pane fills the input area. calculate takes the selected location's
 * city, loads an HTML fragment for it through WeatherLoader, shows it in the pane and repacks the
 * dialog. Clicked links either navigate inside frames or replace the whole page in the pane.
 * Failures in calculate and in page loading go to the dispatcher as error events.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.Location;
import com.telnorix.iploc.WeatherLoader;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class WeatherPanel extends AbstractLocationPanel {
	protected JEditorPane htmlPane;
	protected HyperlinkListener linkListener;

	public WeatherPanel() throws IOException, ClassNotFoundException {
		inputPanel.setLayout(new BorderLayout());
		calcB.setText(ConfigManager.getInstance().getString(
				"glopex.gui.weather"));
		// html pane
		htmlPane = new JEditorPane();
		htmlPane.setEditable(false);
		htmlPane.setContentType("text/html");
		JScrollPane scrollPane = new JScrollPane(htmlPane);
		scrollPane.setPreferredSize(new Dimension(500, 400));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Only ACTIVATED events, which are clicks, do anything; hover enter and exit events are
		// ignored.
		linkListener = new HyperlinkListener() {
			public void hyperlinkUpdate(final HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Links inside a frameset go to the document, so only the target frame
					// changes; this runs at once on the calling thread.
					if (e instanceof HTMLFrameHyperlinkEvent) {
						((HTMLDocument) htmlPane.getDocument())
								.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
					} else {
						// setPage changes the pane, so it runs on the event thread; it loads an
						// HTML page in the background itself. Any failure is reported through the
						// dispatcher instead of being thrown.
						SwingUtilities.invokeLater(
								new Runnable() {
									public void run() {
										try {
											htmlPane.setPage(e.getURL());
										} catch (Throwable t) {
											DispatcherSupport.getInstance()
													.fireErrorEvent(
															"HtmlViewer: Error displaying page",
															t);
										}
									}
								});
					}
				}
			}
		};
		htmlPane.addHyperlinkListener(linkListener);
		inputPanel.add(scrollPane, BorderLayout.CENTER);

	}

	protected void calculate() {
		try {
			Location loc = this.locsL.getSelectedLocation();
			// A null selection and a location without a city take the same path: the IOException
			// lands in the catch below and becomes an error event, and the pane keeps its previous
			// text.
			if (loc == null || !loc.hasCity()) {
				throw new IOException("Location does not have city name");
			}
			String html = WeatherLoader.get(loc.getCity());
			// The fragment is wrapped in html and body tags so the pane's HTML kit always gets a
			// complete document.
			htmlPane.setText("<html><body>" + html + "</body></html>");
			// Repacking lets the dialog, which comes from the base class, resize to fit the new
			// content.
			dialog.pack();
		} catch (Throwable e) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to get weather", e);
		}
	}

	public void showDialog() {
		showDialog(ConfigManager.getInstance().getString("glopex.gui.weather"));
	}
}
