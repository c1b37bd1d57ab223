package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

/**
 * Thrown when a chosen file is already in the list; holds the file.
 */
public class DuplicateDescriptorException extends Exception {

    private final VirtualFileDescriptor descriptor;

    public DuplicateDescriptorException(VirtualFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public VirtualFileDescriptor getDescriptor() {
        return descriptor;
    }
}
