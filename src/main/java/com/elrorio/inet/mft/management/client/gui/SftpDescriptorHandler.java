/*
 * Adapts an SftpResourceDescriptor to the RowDescriptor columns by reading its name, host, port
 * and user name directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;

/**
 * The row of an SFTP resource in the resource list.
 */
class SftpDescriptorHandler implements RowDescriptor {

    private final SftpResourceDescriptor descriptor;

    public SftpDescriptorHandler(SftpResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public String getPort() {
        // The port is stored as an int and turned into its decimal text, e.g. 22 becomes "22".
        return Integer.toString(descriptor.getPort());
    }

    public String getUsername() {
        return descriptor.getUsername();
    }
}
