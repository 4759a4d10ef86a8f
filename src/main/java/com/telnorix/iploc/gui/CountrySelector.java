/*
 * Builds a tree of countries and shows it in a modal OK/Cancel dialog that returns the chosen
 * Location. A listener on the tree records the location it last reported, and that value is what
 * showDialog hands back on OK. The list renderer below draws ImageIcon values as an icon with its
 * description as text.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.gui.tree.BasicNode;
import com.telnorix.iploc.gui.tree.LocationTree;
import com.telnorix.iploc.gui.tree.TreeUtil;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Class CountrySelector is widget that provides gui interface for selecting one
 * of the known countries
 * 
 */
public class CountrySelector extends JPanel {
	/**
	 * 
	 * Class CountriesRenderer represents renderer for countries
	 */
	static class CountriesRenderer extends JLabel implements ListCellRenderer {
		public CountriesRenderer(CountrySelector locs) {
			setOpaque(true);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
		}

		/**
		 * Each value must be an ImageIcon; its description becomes the label text and the colours
		 * follow the list's selection state.
		 */
		public Component getListCellRendererComponent(final JList list,
				final Object value, final int index, final boolean isSelected,
				final boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			final ImageIcon icon = (ImageIcon) value;
			setText(icon.getDescription());
			setIcon(icon);
			return this;
		}
	}

	private LocationTree tree;
	private Location location;

	public CountrySelector(Location location) throws ClassNotFoundException,
			IOException {
		setLayout(new BorderLayout());
		add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.selectcountry")), BorderLayout.NORTH);
		tree = new LocationTree(location);
		this.location = location; // OK with no pick in the tree gives the preset back
		// An empty Location serves as the root, with the country nodes added beneath it before the
		// tree loads it.
		BasicNode root = new BasicNode(tree, new Location());
		TreeUtil.addCountries(tree, root);
		tree.load(root);
		tree.addLocationListener(new LocationListener() {
			public void locationChanged(final LocationEvent ev) {
				// Each location the tree reports replaces the stored one, so the last event before
				// OK wins.
				CountrySelector.this.location = ev.location;
			}
		});
		TreeCellRenderer r = tree.getCellRenderer();
		// The leaf icon is replaced only when the tree uses a DefaultTreeCellRenderer; other
		// renderers keep their own icons.
		if (r instanceof DefaultTreeCellRenderer) {
			((DefaultTreeCellRenderer) r).setLeafIcon(new ImageIcon(getClass()
					.getResource("/resources/images/Data.gif")));
		}
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(150, 300));
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Shows the selector in a modal dialog.
	 * 
	 * @return the selected country, or null if the dialog was cancelled
	 */
	public Location showDialog() {
		String title = ConfigManager.getInstance().getString(
				"glopex.gui.selectcountry");

		Object[] options = { ConfigManager.getInstance().getString(
				"glopex.gui.ok"), ConfigManager.getInstance().getString(
				"glopex.gui.cancel") };

		final JOptionPane pane = new JOptionPane(this,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
				null, options);
		final JDialog dialog = pane.createDialog(GlopexMain.getInstance()
				.getFrame(), title);

		dialog.setModal(true);
		// Pack and show must happen on the event thread; off it, invokeAndWait blocks until the
		// modal dialog is closed, and any exception there is dropped.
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
		Object selectedValue = pane.getValue();
		// The pane's value is the option object clicked, or null when closed another way, so only
		// an identity match with the OK label returns a location.
		if (selectedValue == null || selectedValue != options[0]) {
			return null;
		}
		return this.location;
	}
}
