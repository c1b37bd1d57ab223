/*
 * In-memory ObjectStore backed by a TreeMap, so keys must be mutually comparable and values come
 * back in ascending key order.
 */
package com.elrorio.inet.mft.datastore;

import java.util.Map;
import java.util.TreeMap;

/** An {@link ObjectStore} held in memory, sorted by key. */
public class MemoryObjectStore implements ObjectStore {

    /**
     * This raw TreeMap uses natural ordering, so a null key or keys of incompatible types make
     * get, put and remove throw.
     */
    private final Map map = new TreeMap();

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public Object[] values() {
        return map.values().toArray();
    }
}
