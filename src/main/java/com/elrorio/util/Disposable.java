package com.elrorio.util;

/**
 * An object that holds resources until it is disposed of.
 */
public interface Disposable {

    /**
     * Releases the resources the object holds.
     */
    void dispose();
}
