package com.elrorio.util;

/**
 * An object that holds resources or bindings until it is destroyed.
 */
public interface Destroyable {

    /**
     * Releases the resources or bindings the object holds.
     */
    void destroy();
}
