/*
 * Lets the user pick a country from the favourite locations and shows a page about it, from one of
 * two sources, in an HTML pane. The list holds one row per country found in the favourites and is
 * rebuilt whenever a location event is dispatched. Countries can also be added through a
 * CountrySelector dialog. Links in the shown page load on a pool thread, and every failure is
 * reported through DispatcherSupport error events rather than thrown to the caller.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.SortedList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Class CountryInfoPanel is widget for selecting country and fetching
 * information about selected country.
 * 
 */
public class CountryInfoPanel extends JPanel {

	/**
	 * 
	 * Class CountryList is widget for selecting countries
	 */
	public static class CountryList extends JList {
		protected CountryListModel model;
		/**
		 * Location behind the current row; a cleared selection (index -1) leaves the last value in
		 * place.
		 */
		protected Location location;

		public CountryList(CountryInfoPanel panel) throws IOException,
				ClassNotFoundException {
			// Sets every cell to the width of this 18-character prototype, so rows do not resize
			// to fit each country name.
			setPrototypeCellValue("XXXXXXXXXXXXXXXXXX");
			// The listener reads the model field, which is assigned before any selection is made
			// below, so the constructor's own setSelectedValue calls already update location.
			addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent ev) {
					final int index = CountryList.this.getSelectedIndex();
					if (index != -1) {
						location = model.getLocation(index);
					}
				}
			});
			model = new CountryListModel(panel);
			setModel(model);
			// Shows up to four rows: with 2 countries it shows 2, with 10 it shows 4 and scrolls.
			setVisibleRowCount(Math.min(4, model.getSize()));

			// A single country is preselected; otherwise the favourites' default location decides
			// the first selection, if it exists.
			if (model.getSize() == 1) {
				location = model.getLocation(0);
				setSelectedValue(location.getCountry(), true); // rows show country names
			} else {
				Location dl = GlopexMain.getInstance().getFavoriteLocations()
						.getDefaultLocation();

				if (dl != null) {
					location = dl;
					setSelectedValue(dl.getCountry(), true);
				} else if (location != null) {
					setSelectedValue(location, true);
				}
			}
		}
		public Location getSelectedLocation() {
			return location;
		}

		public void refresh() throws IOException, ClassNotFoundException {
			model.refresh();
		}

		public void add(final Location location) {
			model.add(location);
			setSelectedValue(location.getCountry(), true); // the country just chosen is asked about
		}

		public void remove(final Location location) {
			model.remove(location);
		}
	}

	/**
	 * Class CountryListModel represents list of countries
	 */
	public static class CountryListModel extends AbstractListModel implements
			LocationListener {
		/**
		 * Locations ordered by country and shared by refresh, add and remove; refresh swaps in a
		 * new list instead of editing this one.
		 */
		protected SortedList locations;

		public CountryListModel(CountryInfoPanel panel) throws IOException,
				ClassNotFoundException {
			// Loads the rows before registering, so the model has contents before any location
			// event can reach it.
			refresh();
			DispatcherSupport.getInstance().addLocationListener(this);
		}

		public synchronized void refresh() throws IOException,
				ClassNotFoundException {
			// A failure in getAsList throws before locations is replaced, so the old rows stay.
			final ArrayList locs = GlopexMain.getInstance()
					.getFavoriteLocations().getAsList();
			locations = new SortedList(Location.COUNTRY_CMP);
			for (int i = 0; i < locs.size(); i++) {
				Location l = (Location) locs.get(i);
				// Skips locations without a country and any that indexOf already finds, which
				// leaves one row per match.
				if (l.hasCountry() && locations.indexOf(l) == -1) {
					locations.add(l);
				}
			}
			fireContentsChanged(this, 0, locations.size());
		}

		public void locationChanged(final LocationEvent ev) {
			// Exceptions from the rebuild are dropped, so after a failed load the list keeps its
			// previous rows.
			try {
				refresh();
			} catch (Exception ex) {
			}
		}

		/**
		 * Rows display the country name, while getLocation gives the whole Location at the same
		 * index.
		 */
		public Object getElementAt(final int index) {
			return ((Location) locations.get(index)).getCountry();
		}

		public Location getLocation(final int index) {
			return (Location) locations.get(index);
		}

		public int getSize() {
			return locations.size();
		}

		public void add(final Location l) {
			// Nulls, locations already present and locations without a country are ignored, and no
			// event fires for them.
			if (l != null && locations.indexOf(l) == -1 && l.hasCountry()) {
				locations.add(l);
				// reported as an insertion, so the list moves its selection past the new row
				int i = locations.indexOf(l);
				fireIntervalAdded(this, i, i);
			}

		}

		public void remove(final Location l) {
			if (l == null)
				return;

			// Only a location that indexOf finds is removed; otherwise nothing changes and no
			// event fires.
			int i = locations.indexOf(l);
			if (i != -1) {
				locations.remove(i);
				fireContentsChanged(this, 0, locations.size());
			}
		}
	}

	protected JPanel topP;
	protected CountryList locsL;
	protected JComboBox sourceB;
	protected JButton calcB;
	protected JDialog dialog;
	protected JEditorPane htmlPane;
	protected HyperlinkListener linkListener;

	public CountryInfoPanel() throws IOException, ClassNotFoundException {
		setLayout(new BorderLayout());
		topP = new JPanel();
		JPanel topPP = new JPanel();
		topPP.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("glopex.gui.selectcountry")));
		topPP.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.country")));
		locsL = new CountryList(this);
		// a fixed width with the vertical bar and no horizontal one, which would cover the single row
		topPP.add(new JScrollPane(locsL, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		JButton selectB = new JButton(ConfigManager.getInstance().getString(
				"glopex.gui.selectnewcountry"));
		selectB.setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/EditBook.gif")));
		topPP.add(selectB);
		selectB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				try {
					// Starts the selector with no preset location; a non-null result is added to
					// the list and selected.
					CountrySelector cs = new CountrySelector(null);
					Location l = cs.showDialog();
					if (l != null)
						locsL.add(l);
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to select new location", ex);
				}
			}
		});
		topP.add(topPP);
		final JLabel srcL = new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.source"));
		topP.add(srcL);
		// Index 0 is the first source and index 1 the second, and getInfo picks the URL pattern by
		// that index, so this order must match it.
		sourceB = new JComboBox(new String[] {
				ConfigManager.getInstance().getString("glopex.gui.loc"),
				ConfigManager.getInstance().getString("glopex.gui.cia") });
		sourceB.setSelectedIndex(0);
		topP.add(sourceB);
		calcB = new JButton(ConfigManager.getInstance().getString(
				"glopex.gui.getinfo"));
		calcB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Information24.gif")));
		topP.add(calcB);
		calcB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					getInfo();
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Unable to get information", ex);
				}
			}
		});
		add(topP, BorderLayout.NORTH);
		htmlPane = new JEditorPane();
		htmlPane.setEditable(false);
		htmlPane.setContentType("text/html");

		JScrollPane scrollPane = new JScrollPane(htmlPane);
		scrollPane.setPreferredSize(new Dimension(500, 400));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Frame link events are passed to the HTML document; other activated links are loaded off
		// the event thread so a slow page does not freeze the window.
		linkListener = new HyperlinkListener() {
			public void hyperlinkUpdate(final HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					if (e instanceof HTMLFrameHyperlinkEvent) {
						((HTMLDocument) htmlPane.getDocument())
								.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
					} else {
						ThreadPool.getDefaultThreadPool().allocateThread(
								new Runnable() {
									public void run() {
										try {
											htmlPane.setPage(e.getURL());
										} catch (final Throwable t) {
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
		add(scrollPane, BorderLayout.CENTER);

	}

	private void getInfo() {
		// Uses the location tracked by the country list, not a fresh lookup of the selected row.
		Location l = locsL.getSelectedLocation();
		try {
			// opens the page here, not in the background, so a missing page throws as below
			((AbstractDocument) htmlPane.getDocument()).setAsynchronousLoadPriority(-1);
			if ((sourceB.getSelectedIndex()) == 0) {
				// The page name comes from the lower-cased country code; for code "FR" this opens
				// ".../frtoc.html", and the other source opens ".../geos/fr.html".
				htmlPane
						.setPage("http://lcweb2.loc.gov/frd/cs/"
								+ l.getCountryCode().toLowerCase() + "toc.html");
			} else {
				htmlPane.setPage("http://www.cia.gov/cia/publications/"
						+ "factbook/geos/" + l.getCountryCode().toLowerCase()
						+ ".html");
			}
		} catch (final FileNotFoundException ex) {
			// A missing page is reported with the country and the source's display text and no
			// cause; other errors go to the generic report below.
			DispatcherSupport.getInstance().fireErrorEvent(
					"No Information is available for " + l.getCountry()
							+ " from " + sourceB.getSelectedItem(), null);
		} catch (final Exception ex) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Unable to get information", ex);
		}
	}

	/**
	 * This method displays the country information panel in a modal window
	 */
	public void showDialog() {
		String title = ConfigManager.getInstance().getString(
				"glopex.gui.countryinfo");

		Object[] options = { ConfigManager.getInstance().getString(
				"glopex.gui.close") };

		// A single option, so the only button just closes the dialog.
		JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options);
		dialog = pane.createDialog(GlopexMain.getInstance().getFrame(), title);

		dialog.setModal(true);
		// The dialog is built and shown on the event thread; from another thread invokeAndWait
		// blocks until the modal dialog closes, and its exceptions are dropped.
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
			} catch (final Exception ex) {
			}
		}
	}
}
