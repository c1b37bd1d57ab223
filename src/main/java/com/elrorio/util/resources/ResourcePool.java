package com.elrorio.util.resources;

/**
 * Hands out resources and takes them back for reuse.
 */
public interface ResourcePool {

    Resource allocateResource(ResourceDescriptor descriptor) throws ResourceException;

    /**
     * Takes back a resource from allocateResource so it can be reused.
     */
    void releaseResource(Resource resource);

}
