package com.telnorix.cache;

/**
 * A cache of values by key.
 */
public interface ICacher {
    /**
     * @return the cached value, or null when it is absent or has expired
     */
    Object get(Object key);

    /**
     * Adds or replaces the value under key.
     */
    void put(Object key, Object value);
}
