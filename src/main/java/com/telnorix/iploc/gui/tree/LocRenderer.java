/*
 * Draws each LocationTree cell. It starts from the default renderer's look, gives leaf rows a
 * small circle icon, and takes text and tooltip from the node's user object. A Location shows its
 * display name, a String shows as it is, and anything else falls back to the tree's text
 * conversion, with a debug log entry. One renderer instance is reconfigured and returned for every
 * cell.
 */
package com.telnorix.iploc.gui.tree;

import com.telnorix.iploc.AirportLocation;
import com.telnorix.iploc.ContinentLocation;
import com.telnorix.iploc.CountryLocation;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.StateLocation;
import com.telnorix.iploc.ZoneLocation;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class LocRenderer extends DefaultTreeCellRenderer {    
    /**
     * Stays null if the image cannot be loaded; leaves then show no icon.
     */
    private ImageIcon  circleIcon;
    
    public LocRenderer() {
        setHorizontalAlignment(CENTER);
        
        try {
	        circleIcon = new ImageIcon(getClass().getResource("/resources/images/smallcircle.gif"));
        }catch(Exception e) {
		    GlopexMain.getInstance().log("Failed to load image icons", e);
		}
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        // Sets selection colours and the default folder and leaf icons; only leaves get their icon
        // replaced below.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, hasFocus);
            
        // Every tree value must be a DefaultMutableTreeNode, or this cast throws.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (leaf) {
            setIcon(circleIcon);
        }        
        
        // Each Location subtype branch below sets the same display-name text and tooltip as the
        // general Location branch.
        if (node.getUserObject() instanceof ZoneLocation) {
            ZoneLocation location = (ZoneLocation) node.getUserObject();
            setText(location.getDisplayName());
            setToolTipText(location.getDisplayName());
        } else if (node.getUserObject() instanceof CountryLocation) {
            CountryLocation location = (CountryLocation) node.getUserObject();
            setText(location.getDisplayName());
            setToolTipText(location.getDisplayName());
        } else if (node.getUserObject() instanceof StateLocation) {
            StateLocation location = (StateLocation) node.getUserObject();
            setText(location.getDisplayName());
            setToolTipText(location.getDisplayName());
        } else if (node.getUserObject() instanceof ContinentLocation) {
            ContinentLocation location = (ContinentLocation) node.getUserObject();
            setText(location.getDisplayName());
            setToolTipText(location.getDisplayName());
        } else if (node.getUserObject() instanceof AirportLocation) {
            AirportLocation location = (AirportLocation) node.getUserObject();
            setText(location.getDisplayName());
            setToolTipText(location.getDisplayName());
        } else if (node.getUserObject() instanceof Location) {
            Location location = (Location) node.getUserObject();
            setText(location.getDisplayName());
            setToolTipText(location.getDisplayName());
        } else if (node.getUserObject() instanceof String) {
            String text = (String) node.getUserObject();
            setText(text);
            setToolTipText(text);
        } else {
            // Reached for a null user object or an unknown type; the text comes from the node's
            // own toString.
            String text = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
            setText(text);
            setToolTipText(text);
            GlopexMain.getInstance().debug("Unknown tree node object " + node.getUserObject() + ":"
                    + (node.getUserObject() != null? node.getUserObject().getClass().getName() : "null"));
        }
        // The same component is returned for each row and reconfigured on the next call.
        return this;
    }
}
