/*
 * Loads tips from an XML resource on the classpath the first time the shared instance is
 * requested. It keeps them in a SortedList ordered by description, and callers can add, remove,
 * replace, list and cycle through them. Each change fires an "addressEntry" property change whose
 * old and new values are the tips' string forms. save writes the list back into the XML data only
 * when the inherited dirty flag is set. nextTip walks the list round-robin, using an index that
 * ConfigManager stores.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.Iterator;

/**
 * This class provides functionality to get/save tips. 
 * 
 */
public class TipManager extends AbstractManager {
    /**
     * Created lazily by getInstance; reset sets it back to null, so the next getInstance reads the
     * resource again.
     */
    private static TipManager instance;
    /**
     * The parsed XML document; the constructor reads tips from it, and save replaces its Tip
     * attributes with the current list.
     */
    private XmlMetaData xmldata;
    /**
     * Kept in description order by AddressComparator, so the positions used by get and nextTip
     * follow that order rather than insertion order.
     */
    private SortedList tips;

    /**
     * This compare class uses the description as a key in sorting
     * 
     */
    public static class AddressComparator implements Comparator {

        /**
         * Orders tips by comparing their description strings, so equal descriptions compare as
         * equal; an argument that is not a Tip fails the cast with ClassCastException.
         */
        public int compare(Object arg0, Object arg1)
                throws ClassCastException {
            Tip tip1 = (Tip) arg0;
            Tip tip2 = (Tip) arg1;
            return tip1.getDescription().compareTo(
                    tip2.getDescription());
        }
    }

    /**
     * reset
     */
    public synchronized static void reset() {
        instance = null;
    }

    /**
     * getInstance
     * 
     * @return the shared instance
     */
    public synchronized static TipManager getInstance() throws Exception {
        // If the constructor throws, for example because the resource is missing, instance stays
        // null and a later call tries again.
        if (instance == null) {
            instance = new TipManager();
        }
        return instance;
    }

    /**
     * clear
     */
    public synchronized void clear() {
        tips.clear();
    }

    /**
     * size
     */
    public synchronized int size() {
        return tips.size();
    }

    /**
     * add
     */
    public synchronized void add(Tip tip) {
        // A tip that indexOf already finds is rejected before insertion, so add never stores a
        // duplicate of that kind.
        if (tips.indexOf(tip) != -1) {
            throw new IllegalArgumentException("Duplicate tip");
        }
        tips.add(tip);
        // A null old value with the tip as the new value tells listeners that an entry was added.
        firePropertyChange("addressEntry", null, tip.toString());
    }

    /**
     * remove
     */
    public synchronized boolean remove(Tip tip) {
        int i = tips.indexOf(tip);
        if (i != -1) {
            tips.remove(i);
            // The reverse pairing, old value the tip and new value null, signals a removal.
            firePropertyChange("addressEntry", tip.toString(), null);
            return true;
        }
        return false;
    }

    /**
     * update
     */
    public synchronized void update(Tip oldEntry, Tip newEntry) {
        // If oldEntry is not found, newEntry is still inserted and the event still fires, so
        // update then works like add; unlike add, it does no duplicate check.
        int i = tips.indexOf(oldEntry);
        if (i != -1) {
            tips.remove(i);
        }
        tips.add(newEntry);
        // notify listeners
        firePropertyChange("addressEntry", oldEntry.toString(), newEntry
                .toString());
    }

    /**
     * get
     */
    public synchronized Tip get(int n) {
        return (Tip) tips.get(n);
    }

    /**
     * getAll
     */
    public synchronized Tip[] getAll() {
        // Fills a new array sized to the list while holding the lock, so the caller gets a fixed
        // copy of the current order.
        Tip[] sr = new Tip[tips.size()];
        Iterator i = tips.iterator();

        for (int n = 0; i.hasNext();) {
            sr[n++] = (Tip) i.next();
        }
        return sr;
    }

    /**
     * iterator
     */
    public Iterator iterator() {
        return tips.iterator();
    }

    /**
     * save
     */
    public synchronized void save() throws Exception {
        // dirty comes from AbstractManager; while it is false, save writes nothing.
        if (!dirty) {
            return;
        }
        // Every existing Tip attribute of the root is removed first and the whole list is added
        // again, so the XML ends up in list order; a failed removal is only printed and saving
        // continues.
        XmlMetaData.Attribute[] as = xmldata.getRoot()
                .getAttributes("Tip");
        for (int i = 0; i < as.length; i++) {
            if (!xmldata.removeAttribute(as[i])) {
                System.out
                        .println("#### TipManager.save unable to remote attr "
                                + as[i]);
            }
        }

        for (Iterator iter = this.tips.iterator(); iter.hasNext();) {
            Tip tip = (Tip) iter.next();
            xmldata.addAttribute(tip.toXml());
        }

        xmldata.save();
    }
    
    /**
     * nextTip
     */
    public String nextTip() {
        // With no tips, an empty string comes back and the stored index is left unchanged.
        if (tips.size() == 0) {
            return "";
        }
        // Example: stored index 4 with 5 tips gives (4+1)%5 = 0, which wraps to the first tip; the
        // modulo also keeps the index in range if the list has shrunk.
        int i = (ConfigManager.getInstance().getLastTipIndex() + 1) % tips.size();
        ConfigManager.getInstance().setLastTipIndex(i);
        return ((Tip) tips.get(i)).getDescription();
    }

    /**
     * constructor
     */
    private TipManager() throws Exception {
        String filename = "/resources/PlexIpLoc/TIPS.xml";
        InputStream in = this.getClass().getResourceAsStream(filename);

        if (in == null) {
            throw new FileNotFoundException(filename + " is not found.");
        }
        xmldata = new XmlMetaData(new InputStreamReader(in));
        tips = new SortedList(new AddressComparator());

        XmlMetaData.Attribute[] as = xmldata.getAttributes("Tip");
        for (int i = 0; i < as.length; i++) {
            // Each Tip attribute becomes a Tip through Tip.newTip and is placed in sorted order;
            // no duplicate check is made here.
            Tip tip = Tip.newTip(as[i]);
            tips.add(tip);
        }
    }

    /**
     * The main program for the TipManager class
     */
    public static void main(String arg[]) {
        // With no arguments, a usage message is thrown as a RuntimeException.
        if (arg.length == 0) {
            throw new RuntimeException("Usage: java "
                    + TipManager.class.getName() + " emails-file");
        }
        try {
            // Prints each tip in brackets; any failure, including a missing resource, is printed
            // instead of being thrown.
            for (Iterator i = TipManager.getInstance().iterator(); i.hasNext();) {
                System.out.println("[" + i.next() + ']');
            }
        } catch (Throwable e) {
            System.out.println(e);
        }
    }

}
