package com.elrorio.util.resources;

/**
 * A resource that a pool hands out and takes back.
 */
public interface Resource {

    /**
     * The descriptor this resource was created from.
     */
    ResourceDescriptor getDescriptor();

    boolean isClosed();

    boolean isExpired();

    void close();

}
