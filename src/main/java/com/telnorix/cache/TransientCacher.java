package com.telnorix.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache that drops its least recently used entry when it grows past its size.
 */
public class TransientCacher implements ICacher {
    protected LinkedHashMap map;

    public TransientCacher(final int maxEntries) {
        // The true flag orders the map by access, so get() counts as use. The eldest entry is then
        // the least recently used.
        map = new LinkedHashMap(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // Checked after each put, so the size never exceeds maxEntries. With 0, nothing
                // stays.
                return size() > maxEntries;
            }
        };
    }

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized void put(Object key, Object value) {
        map.put(key, value);
    }
}
