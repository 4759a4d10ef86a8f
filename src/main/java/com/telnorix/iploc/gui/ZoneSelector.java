/*
 * Offers a time-zone picker: a LocationTree of time zones under a blank root location sits in a
 * scroll pane below a prompt label, with a clock icon on leaf nodes. The tree's location listener
 * keeps the latest selection in location. showDialog wraps the panel in a modal OK/Cancel dialog
 * and returns that stored location only when OK was chosen. CountriesRenderer is a separate list
 * renderer that shows ImageIcon values as an icon with its description as the text.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.ZoneLocation;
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

public class ZoneSelector extends JPanel {
	/**
	 * Reuses one label for every cell. List values must be ImageIcons: each is cast and its
	 * description becomes the text, so any other value fails the cast and a null value throws when
	 * it is read.
	 */
	static class CountriesRenderer extends JLabel implements ListCellRenderer {
		private final ZoneSelector owner;

		public CountriesRenderer(ZoneSelector owner) {
			this.owner = owner;
			// A JLabel paints no background unless it is opaque, so without this the selection
			// colours set below would not show.
			setOpaque(true);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
		}

		/*
		 * This method finds the image and text corresponding to the selected
		 * values and returns the label, set up to display the text and image.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Set the icon and text.
			ImageIcon icon = (ImageIcon) value;
			setText(icon.getDescription());
			setIcon(icon);
			return this;
		}
	}

	private LocationTree tree;
	private Location location;

	public ZoneSelector(ZoneLocation defaultLocation)
			throws ClassNotFoundException, IOException {
		setLayout(new BorderLayout());
		add(
				new JLabel(ConfigManager.getInstance().getString(
						"glopex.gui.selectzone")),
				BorderLayout.NORTH);
		// zones tree
		tree = new LocationTree(defaultLocation);
		// The empty Location gives the tree a root node; the time zones are added beneath it
		// before the tree is loaded.
		BasicNode node = new BasicNode(tree, new Location());
		TreeUtil.addTimeZones(tree, node);
		tree.load(node);
		// Only the most recent selection is kept, and it stays in place across later showDialog
		// calls on the same selector.
		tree.addLocationListener(new LocationListener() {
			public void locationChanged(LocationEvent e) {
				location = e.location;
			}
		});
		TreeCellRenderer renderer = tree.getCellRenderer();
		// The clock icon is applied only when the tree uses the default renderer; any other
		// renderer keeps its own leaf icons.
		if (renderer instanceof DefaultTreeCellRenderer) {
			((DefaultTreeCellRenderer) renderer).setLeafIcon(new ImageIcon(
					getClass().getResource("/resources/images/Clock.gif")));
		}
		JScrollPane sp = new JScrollPane(tree);
		sp.setPreferredSize(new Dimension(150, 300));
		add(sp, BorderLayout.CENTER);
	}

	public Location showDialog() {
		String title = ConfigManager.getInstance().getString(
				"glopex.gui.selectloc");

		String[] options = new String[] {
				ConfigManager.getInstance().getString("glopex.gui.ok"),
				ConfigManager.getInstance().getString("glopex.gui.cancel") };
		JOptionPane optionPane = new JOptionPane(this,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				options);
		final JDialog dialog = optionPane.createDialog(GlopexMain.getInstance()
				.getFrame(), title);
		dialog.setModal(true);
		// Showing a modal dialog blocks. Off the event thread, pack and show are handed to it
		// through invokeAndWait, so in both branches this method continues only after the dialog
		// closes.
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
			} catch (Exception e) {
			}
		}

		Object returnValue = optionPane.getValue();
		// getValue returns the chosen option string itself, so a reference comparison with
		// options[0] detects OK; Cancel or closing the window returns null here.
		if (returnValue == null || returnValue != options[0]) {
			return null;
		}

		// Can still be null if OK is pressed before any node has been selected.
		return location;
	}

}
