/*
 * Shows the favorite locations in a single-selection table beside a column of buttons, and wraps
 * the panel in an option pane with one close option so it can be shown as a dialog. Each action
 * changes the favorites held by GlopexMain, then re-reads the whole list into locations and
 * refreshes the table with it. The actions are double-click edit, add from the wizard, add through
 * the editor, remove, edit and set default. The selected row number is used directly as an index
 * into locations, so the table rows and that list must stay in the same order. Failures in any
 * handler are reported through DispatcherSupport rather than thrown out of the Swing listener.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericButton;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FavoriteLocationPanel extends JPanel {

    /**
     * Snapshot of the favorites as last read from GlopexMain. It is replaced, not edited, after
     * every change, so row indexes always match what the table was last refreshed with.
     */
    ArrayList locations;
    TimeTable table;
    private JOptionPane pane;

    public FavoriteLocationPanel() throws IOException, ClassNotFoundException {
        setLayout(new BorderLayout());
        table = new TimeTable(false);
        table.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent e) {
                try {
                    int row = table.getSelectedRow();
                    // Acts only on a double click with a row selected. Single clicks just change
                    // the selection, and -1 means no row is selected.
                    if (row != -1 && (e.getClickCount() == 2)) {
                        Location loc = (Location) locations.get(row);
                        FavoriteLocationEditer eloc = new FavoriteLocationEditer(loc);
                        eloc.showDialog();
                        // Re-read once the editor call returns, so the table does not keep showing
                        // the list from before the edit.
                        locations = GlopexMain.getInstance().getFavoriteLocations().getAsList();
                        table.refresh(locations);
                    }
                } catch (Throwable t) {
                    // Any Throwable, including errors from the editor, is reported as an error
                    // event, so the click handler never lets it escape to the event thread.
                    DispatcherSupport.getInstance().fireErrorEvent("FavoriteLocationPanel failed to select location", t);
                }
            }
        });
        // Single selection keeps getSelectedRow meaningful, so each button acts on exactly one
        // location.
        table.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Initial load; the same getAsList-then-refresh pair follows every change below.
        locations = GlopexMain.getInstance().getFavoriteLocations().getAsList();
        table.refresh(locations);
        add(new JScrollPane(table), "Center");
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Button labels come from ConfigManager string keys. The same variable is reused for each
        // of the five buttons, which are stacked vertically in the east panel.
        GenericButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.add"));
        button.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                try {
                    LocationWizard lw = new LocationWizard(null, true, true);
                    Location loc = lw.showDialog(null, false);
                    // The location returned by the wizard is added straight to the favorites, then
                    // the list is reloaded.
                    GlopexMain.getInstance().getFavoriteLocations().add(loc);
                    locations = GlopexMain.getInstance().getFavoriteLocations().getAsList();
                    table.refresh(locations);
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent("FavoriteLocationPanel failed to add location", t);
                }
            }
        });
        panel.add(button);
        button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.adduserloc"));
        button.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                try {
                    // Opening the editor with null, instead of a selected location, is what
                    // separates this button from the properties button below.
                    FavoriteLocationEditer eloc = new FavoriteLocationEditer(null);
                    eloc.showDialog();
                    locations = GlopexMain.getInstance().getFavoriteLocations().getAsList();
                    table.refresh(locations);
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent("FavoriteLocationPanel failed to add location", t);
                }
            }
        });
        panel.add(button);
        button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.remove"));
        button.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // The selection check sits outside the try, so with nothing selected this button
                // does nothing.
                int row = table.getSelectedRow();
                if (row != -1) {
                    try {
                        // The location is looked up in the cached list by row and then removed
                        // from GlopexMain's favorites. The cache is refreshed only afterwards.
                        Location loc = (Location) locations.get(row);
                        GlopexMain.getInstance().getFavoriteLocations().remove(loc);
                        locations = GlopexMain.getInstance().getFavoriteLocations().getAsList();
                        table.refresh(locations);
                    } catch (Throwable t) {
                        DispatcherSupport.getInstance().fireErrorEvent("FavoriteLocationPanel failed to remove location", t);
                    }
                }
            }
        });
        panel.add(button);
        button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.properties"));
        button.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                try {
                    int row = table.getSelectedRow();
                    if (row != -1) {
                        Location loc = (Location) locations.get(row);
                        // The editor replaces the favorite with an edited copy, so the list is
                        // re-read afterwards.
                        FavoriteLocationEditer eloc = new FavoriteLocationEditer(loc);
                        eloc.showDialog();
                        locations = GlopexMain.getInstance().getFavoriteLocations().getAsList();
                        table.refresh(locations);
                    }
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent("FavoriteLocationPanel failed to edit location", t);
                }
            }
        });
        panel.add(button);
        button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.setdefaultloc"));
        button.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                try {
                    int row = table.getSelectedRow();
                    if (row != -1) {
                        Location loc = (Location) locations.get(row);
                        // Marks the selected location as the default in GlopexMain's favorites,
                        // then reloads the list as after every other change.
                        GlopexMain.getInstance().getFavoriteLocations().setDefaultLocation(loc);
                        locations = GlopexMain.getInstance().getFavoriteLocations().getAsList();
                        table.refresh(locations);
                    }
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent("FavoriteLocationPanel failed to set location as default", t);
                }
            }
        });
        panel.add(button);
        add(panel, "East");
        Object[] options = new Object[] { ConfigManager.getInstance().getString("glopex.gui.close") };
        // Built once here and reused: every showDialog call creates a fresh dialog around this
        // same pane and its single close option.
        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                evt.getPropertyName();
            }
        });
    }

    public void showDialog() {
        // createDialog returns a modal dialog, so show blocks until the close option is chosen or
        // the window is closed.
        JDialog dialog = pane.createDialog(FavoriteLocationPanel.this, ConfigManager.getInstance().getString("glopex.gui.favLocs"));
        dialog.pack();
        dialog.show();
    }
}
