package com.telnorix.iploc.gui.tree;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Base for location tree nodes; ordering compares display text from toString, so two nodes with
 * the same text compare as equal.
 */
public abstract class AbstractSelectorNode extends DefaultMutableTreeNode implements Comparable { 
    protected LocationTree tree;
    
    public AbstractSelectorNode(LocationTree tree, Object userObject) {
        super(userObject);
        this.tree = tree;
    }
    
    public int compareTo(Object obj) {
        return this.toString().compareTo(obj.toString());
    }
    
    /**
     * Each child goes through the tree model first so the JTree gets removal events, then is
     * disposed; any failure on one child is swallowed so the rest are still removed. The walk goes
     * over a copy of the child list, as each removal shortens the list itself.
     */
    public synchronized void removeAllChildren() {
        Enumeration e = Collections.enumeration(Collections.list(children()));
        while (e.hasMoreElements()) {
            try {
                MutableTreeNode n = (MutableTreeNode)e.nextElement();
                DefaultTreeModel tm = (DefaultTreeModel)tree.getModel();
                tm.removeNodeFromParent(n);
                if (n instanceof AbstractSelectorNode) {
                    ((AbstractSelectorNode)n).dispose();
                }
            } catch (Throwable t) {}
        }
        // Clears whatever the model loop left behind, so the node has no children afterward even
        // if some removals threw.
        super.removeAllChildren();        
    }
    
    public abstract void selected(); 
    
    public abstract void deselected();
       
    public abstract void singleClick();

    public abstract void doubleClick();
    
    public abstract void dispose();
}
