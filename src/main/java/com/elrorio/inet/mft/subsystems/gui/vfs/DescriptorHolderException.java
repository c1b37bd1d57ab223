/*
 * Checked exception that hands a virtual file descriptor to whoever catches it; the descriptor is
 * stored as given and returned by getDescriptor.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

/**
 * <p/>
 * exception carrying a virtual file descriptor
 */
class DescriptorHolderException extends Exception {

    private final VirtualFileDescriptor descriptor;

    public DescriptorHolderException(VirtualFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public VirtualFileDescriptor getDescriptor() {
        return descriptor;
    }
}
