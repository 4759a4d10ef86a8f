/*
 * Wraps one Location as a tree node. Selecting the node sends its location to the listeners of the
 * owning LocationTree, and deselecting it sends null. A new node whose location equals the tree's
 * default location records itself as the tree's default node. toString gives the display name,
 * which the inherited compareTo uses for ordering.
 */
package com.telnorix.iploc.gui.tree;

import com.telnorix.iploc.Location;

import java.util.Enumeration;

/**
 * Basic node - convinience class for building hierarchical trees
 */
public class BasicNode extends AbstractSelectorNode {
    protected Location location;
      
    public BasicNode(LocationTree tree, Location location) {        
        super(tree, location); 
        this.location = location;
        setAllowsChildren(true);
        
        // Errors from the default check are swallowed, so the node is still built. If several
        // nodes match, the last one constructed becomes the default.
        try {            
            Location defaultLocation = tree.getDefaultLocation();
            if (location != null && defaultLocation != null) {
                if (location.equals(defaultLocation)) {                    
                    tree.setDefaultNode(this);
                }
            }
        }catch (Exception e) {}
    }
        
    
    public void selected() {
        tree.fireLocationEvent(location);
    }
    
   
    public void deselected() {
        tree.fireLocationEvent(null);
    }
       
    
    public void singleClick() {
    
    }
    
    public void doubleClick() {    
    
    }
    
    public Location getLocation() {
        return location;
    }    
       
    
    public void dispose() {
        
    }    
     
    
    //
    // support methods
    //    
    public void print() {
        System.out.println(location);
        
        // depthFirstEnumeration is post-order and ends with this node, so the own location prints
        // twice. Every descendant must be a BasicNode for the cast to succeed.
        Enumeration e = depthFirstEnumeration();
        while (e.hasMoreElements()) {
            BasicNode node = (BasicNode) e.nextElement();
            System.out.println(node.location);            
        }
    }
    
    protected String indent(int indent) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < indent; i++)
            sb.append(' ');

        return sb.toString();
    }

    public String toString() {        
        // Needs a non-null location.
        return location.getDisplayName(); 
    }
}
