package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

/**
 * A virtual folder whose files are on another server: the name of the resource (FTP, SFTP or
 * WebDAV connection) that reaches them.
 */
public class VirtualRemoteFileDescriptor extends VirtualFileDescriptor {

    private String name;

    /**
     * The no-argument constructor leaves the name null until setName is called, so getName may
     * then return null.
     */
    public VirtualRemoteFileDescriptor() {
    }

    public VirtualRemoteFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied, String name) {
        super(path, accessPermissions, secured, denied);
        this.name = name;
    }

    /** The name of the remote resource. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
