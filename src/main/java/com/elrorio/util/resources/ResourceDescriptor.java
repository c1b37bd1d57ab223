package com.elrorio.util.resources;

/**
 * Describes a resource: what the pool creates resources from and keeps them by.
 */
public interface ResourceDescriptor {

    /**
     * The name by which the described resource is known.
     */
    String getName();

}
