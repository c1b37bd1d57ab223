package com.elrorio.inet.mft.datastore;

/** Objects of a store by their keys. */
public interface ObjectStore {

    /**
     * Get, put and remove return the previous value, or null when none.
     */
    Object get(Object key);

    Object put(Object key, Object value);

    Object remove(Object key);

    int size();

    /** The objects, in the order of their keys. */
    Object[] values();
}
