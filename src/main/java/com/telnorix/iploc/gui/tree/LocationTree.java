/*
 * A single-selection tree of location nodes. It turns each selection change into deselected on the
 * old AbstractSelectorNode and selected on the new one; BasicNode answers these by firing
 * LocationEvents to the listeners registered here. load installs a root and a fresh
 * DefaultTreeModel, and the add and remove methods go through that model so the view is told of
 * changes. The root and model fields stay null until load runs, so adding, removing and select
 * need it first.
 */
package com.telnorix.iploc.gui.tree;

import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LocationTree extends JTree implements TreeSelectionListener {
    protected BasicNode      root;
    protected Location       defLoc;
    /**
     * Set by BasicNode constructors through setDefaultNode, and overwritten by select.
     */
    protected BasicNode      defNode;
    protected ArrayList      listeners;
    protected DefaultTreeModel model;
    
    public LocationTree(Location defLoc) {
        super();
        this.defLoc = defLoc;
        addTreeSelectionListener(this);
        setRootVisible(false);
        setEditable(true);
        putClientProperty("JTree.lineStyle", "Angled");
        setShowsRootHandles(true);
        setCellRenderer(new LocRenderer());
        putClientProperty("JTree.lineStyle", "Angled");
        // Single selection means an event has at most one old and one new lead path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Registration is needed for the renderer's tooltip text to appear.
        ToolTipManager.sharedInstance().registerComponent(this);
        listeners = new ArrayList();
    }

    /**
     * The old children are removed through the current model before it is replaced, so the old
     * view gets removal events; then the old root is disposed.
     */
    public void load(BasicNode root) {        
        if (this.root != null) {
            this.root.removeAllChildren();
            this.root.dispose();
        }
        this.root  = root;        
        model = new DefaultTreeModel(this.root);
        setModel(model);
    }
    
    public void valueChanged(final TreeSelectionEvent evt) {
        // Node callbacks always run on the event dispatch thread; from another thread they are
        // queued and run later.
        if (SwingUtilities.isEventDispatchThread()) {
            _valueChanged(evt);
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    _valueChanged(evt);
                }
            });
        }
    }
    
    /**
     * Deselect runs before select, so moving between two BasicNodes fires a null location and then
     * the new one. Each half has its own try, so a failure in deselected still lets selected run;
     * errors go out as error events.
     */
    protected void _valueChanged(TreeSelectionEvent event) {
        try {
            if (event.getOldLeadSelectionPath() != null) {
                Object old = event.getOldLeadSelectionPath().getLastPathComponent();
                if (old instanceof AbstractSelectorNode) {
                    ((AbstractSelectorNode) old).deselected();
                }
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Error updating node", t);
        }
        try {
            TreePath path = event.getNewLeadSelectionPath();
            if (path != null && path.getPathCount() >= 1) {               
                Object newNode = path.getLastPathComponent();
                if (newNode instanceof AbstractSelectorNode) {
                    ((AbstractSelectorNode) newNode).selected();
                }
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Error updating node", t);
        }
    }
    
    /**
     * Descends into children before removing the node itself through the model.
     */
    void removeNode(MutableTreeNode node) {
        if (!node.isLeaf()) {
            for (int i=0; i < node.getChildCount(); i++) {
               removeNode ((MutableTreeNode) node.getChildAt(i));
            }
        }
        model.removeNodeFromParent(node);
    }
    
    /**
     * Returns false when nothing is selected or the selection is the root, which has no parent.
     * The removed node is not disposed.
     */
    public boolean removeCurrentNode() {
        boolean result = false;
        TreePath currentSelection = getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection.getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
            if (parent != null) {           
                model.removeNodeFromParent(currentNode);
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Appends to the selected node, or to the root when nothing is selected, and scrolls to the
     * new node.
     */
    public DefaultMutableTreeNode addObject(Object child) {        
        DefaultMutableTreeNode parentNode = null;    
        TreePath parentPath = getSelectionPath();            
        if (parentPath == null) {             
            parentNode = root;            
        } else {
            parentNode = (DefaultMutableTreeNode)
                         (parentPath.getLastPathComponent());
        }         
        return addObject(parentNode, child, true);                   
    }
    
    /**
     * Same as the three-argument form, without scrolling.
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
        return addObject(parent, child, false);
    }
    
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible) {
        // A plain DefaultMutableTreeNode, not an AbstractSelectorNode, so selecting it triggers no
        // callbacks or location events.
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);        
        if (parent == null) {
             parent = root;        
        }  
        // Appended as the last child; the insert goes through the model so the view updates.
        model.insertNodeInto(childNode, parent, parent.getChildCount());
        if (shouldBeVisible) {
            scrollPathToVisible(new TreePath(childNode.getPath()));
        }
        return childNode;
    }
    
    public TreePath getPathForLocation(int x, int y) {
        try {
            // If the UI throws, the nearest row's path is returned instead of null.
            return super.getPathForLocation(x, y);
        } catch (RuntimeException e) {
            return super.getClosestPathForLocation(x, y);
        }
    }

    public Dimension getPreferredScrollableViewportSize() {
        try {
            return super.getPreferredScrollableViewportSize();
        } catch (RuntimeException e) {
            // Falls back to the tree's current size when the UI cannot compute a preferred size.
            return super.getSize(); 
        }
    }
    
    /**
     * Null when nothing is selected.
     */
    private DefaultMutableTreeNode getSelectedNode() {
        DefaultMutableTreeNode currentNode = null; 
        TreePath currentSelection = getSelectionPath();           
        
        if (currentSelection != null) {
            currentNode = ((DefaultMutableTreeNode)
            currentSelection.getLastPathComponent());
        } 
        return currentNode;
    }   
    
    
    public void addLocationListener(LocationListener listener) {
        // Registration locks the same list as fireLocationEvent, so changes never interleave with
        // a dispatch.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
    
    public void removeLocationListener(LocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    /**
     * Listeners run in registration order on the caller's thread, under the list lock. An
     * exception from one listener stops the rest; when called from a selection change, that
     * exception is reported as an error event.
     */
    public void fireLocationEvent(Location loc) {
        LocationEvent e = new LocationEvent(this, loc);        
        synchronized (listeners) {           
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((LocationListener)listeners.get(i)).locationChanged(e);
            }
        }
    }
    
    public Location getDefaultLocation() {
        return defLoc;
    }
    
    public BasicNode getDefaultNode() {
        return defNode;    
    }
    
    public void setDefaultNode(BasicNode node) {
        this.defNode = node;
    }
    
    /**
     * Setting the path fires valueChanged, so the node's selected callback and a location event
     * follow. Errors are ignored.
     */
    public void selectDefaultNode() { 
        if(defNode != null) {
            try {
                super.setSelectionPath(new TreePath(defNode.getPath()));            
            } catch (Throwable e) {}
        }
    }
    
    /**
     * Every match is selected in turn during the walk, so when duplicates exist the last one
     * becomes the selection and the default node. Plain nodes from addObject are passed over.
     */
    public void select(Location location) {
        if(location == null) {
            return;
        }
        Enumeration e = root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
           Object n = e.nextElement();
           if (!(n instanceof BasicNode)) {
               continue;
           }
           BasicNode node = (BasicNode)n;
           Location l = node.location;
           
           try {
               // Matches use Location.equals. An exception on one node is ignored and the walk
               // goes on.
               if (l != null && location.equals(l)) {       
                   defNode = node;
                   super.setSelectionPath(new TreePath(defNode.getPath()));                   
               } 
           } catch (Throwable t) {}
        }
    }
}
