package com.elrorio.inet.mft.management.client.gui;

/**
 * One row of the resource list: what a resource type's handler tells of its
 * resource (see {@link ResourceDescriptorEvent}).
 */
interface RowDescriptor {
    String getName();

    String getHost();

    /**
     * The port is text, so each handler chooses how to format it.
     */
    String getPort();

    String getUsername();
}
