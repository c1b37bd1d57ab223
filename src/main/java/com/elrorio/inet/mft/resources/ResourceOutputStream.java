/*
 * Wraps the stream opened by openWrite at the given offset and returns the pooled resource to the
 * pool on close. Writes and flush go straight to the wrapped stream.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.NestedException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream to a remote file that returns its resource to the pool when closed.
 */
final class ResourceOutputStream extends OutputStream {
    /**
     * If openWrite throws, nothing is wrapped and the caller keeps the resource.
     */
    public ResourceOutputStream(FileTransferResource resource, String name, long pos, ResourcePool pool) throws NestedException {
        this.resource = resource;
        this.out = this.resource.asTransfer().openWrite(name, pos, false);
        this.pool = pool;
    }

    /**
     * The output is closed before the resource is released, and the closed flag stops a second
     * release.
     */
    public void close() {
        if (closed) {
            return;
        }

        IOTools.close(out);
        pool.releaseResource(resource);
        closed = true;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    private final FileTransferResource resource;
    private final OutputStream out;
    private final ResourcePool pool;
    private boolean closed;
}
