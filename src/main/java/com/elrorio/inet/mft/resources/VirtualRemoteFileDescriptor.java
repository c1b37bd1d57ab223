package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

/**
 * A virtual folder whose files are on another server: the name of the resource (FTP, SFTP or
 * WebDAV connection) that reaches them.
 */
public class VirtualRemoteFileDescriptor extends VirtualFileDescriptor {

    private String name;

    public VirtualRemoteFileDescriptor() {
    }

    /** The name of the remote resource. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
