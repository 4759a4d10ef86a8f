package com.telnorix.cache;

import com.telnorix.util.PersistLayerI;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * A least-recently-used cache kept in the store under its name, so that it survives restarts.
 * Entries expire after a maximum age. Keys and values must be serializable.
 */
public class FileCacher extends TransientCacher {
    private String name;
    private PersistLayerI store;
    private long saveEvery;
    private long maxAge;
    private long lastSave;

    /**
     * Loads the entries saved earlier under name.
     * 
     * @param saveEvery seconds that pass at least between two saves (one more save runs at exit)
     * @param maxAge seconds an entry stays valid
     */
    public FileCacher(int maxEntries, String name, int saveEvery, long maxAge,
            PersistLayerI store) throws IOException, ClassNotFoundException {
        // maxEntries applies to the loaded entries too: putAll goes through put, so a larger saved
        // map is cut back to maxEntries while it loads.
        super(maxEntries);
        this.name = name;
        this.store = store;
        // Seconds become milliseconds as a long, so large settings don't overflow int arithmetic;
        // e.g. 600 gives 600000.
        this.saveEvery = saveEvery * 1000L;
        this.maxAge = maxAge * 1000L;
        try {
            ObjectInputStream in = new ObjectInputStream(store.getInputStream(name));
            try {
                // The saved map is a plain HashMap, so after loading, the recency order follows
                // its iteration order, not the order of earlier use.
                map.putAll((Map) in.readObject());
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // nothing cached yet
        }
        // Counting starts from the load, so the first put saves only after saveEvery has passed.
        lastSave = System.currentTimeMillis();
        // save() is synchronized, so the hook waits for a put that is running.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    save();
                } catch (IOException e) {
                }
            }
        });
    }

    /** Values are kept with the time they were put. */
    public synchronized Object get(Object key) {
        // Entries are { Long time of put, value }, as put() stores them.
        Object[] entry = (Object[]) map.get(key);
        if (entry == null)
            return null;
        // An entry exactly maxAge old is still returned. An expired entry is removed only when it
        // is read.
        if (System.currentTimeMillis() - ((Long) entry[0]).longValue() > maxAge) {
            map.remove(key);
            return null;
        }
        return entry[1];
    }

    public synchronized void put(Object key, Object value) {
        map.put(key, new Object[] { Long.valueOf(System.currentTimeMillis()), value });
        if (System.currentTimeMillis() - lastSave >= saveEvery) {
            try {
                save();
            } catch (IOException e) {
                // the entries stay in memory and go with the next save
            }
        }
    }

    public synchronized void save() throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(store.getOutputStream(name));
        try {
            out.writeObject(new java.util.HashMap(map));
        } finally {
            out.close();
        }
        // lastSave moves only after a successful write, so a failed save is tried again on the
        // next put.
        lastSave = System.currentTimeMillis();
    }
}
