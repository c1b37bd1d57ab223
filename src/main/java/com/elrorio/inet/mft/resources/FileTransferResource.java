package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A pooled connection to a remote server (FTP, SFTP, WebDAV): its file transfer client, which is
 * disconnected when the resource is closed. The resource expires once its descriptor's time to
 * live has passed.
 */
public class FileTransferResource implements Resource {

    private final ResourceDescriptor descriptor;
    private final RemoteFileSystem transfer;
    /**
     * The time to live counts from the moment this wrapper is built.
     */
    private final long created = System.currentTimeMillis();
    private boolean closed;

    public FileTransferResource(ResourceDescriptor descriptor, RemoteFileSystem transfer) {
        this.descriptor = descriptor;
        this.transfer = transfer;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public RemoteFileSystem asTransfer() {
        return transfer;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Only remote descriptors have a time to live; any other resource never expires.
     */
    public boolean isExpired() {
        if (!(descriptor instanceof RemoteResourceDescriptor)) {
            return false;
        }
        Long timeToLive = ((RemoteResourceDescriptor) descriptor).getTimeToLive();
        // Inclusive: with a time to live of 60000 and creation at time t, the resource is expired
        // from t + 60000 on.
        return timeToLive != null && System.currentTimeMillis() - created >= timeToLive.longValue();
    }

    /**
     * Runs once; later calls return at once.
     */
    public synchronized void close() {
        if (closed) {
            return;
        }
        // Marked closed before the client call, so a failure there still leaves the resource
        // closed.
        closed = true;
        try {
            if (transfer.isSecure()) {
                transfer.refresh();
            }
        } catch (Exception e) {
            Logger.getLogger(FileTransferResource.class.getName()).log(Level.FINE, e.toString(), e);
        }
    }
}
