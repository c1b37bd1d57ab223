/*
 * Wraps the stream opened by openRead at the given offset and ties a pooled FileTransferResource
 * to its lifetime. Reads, skip, mark and reset go straight to the wrapped stream.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.NestedException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over a remote file that returns its resource to the pool when closed.
 */
final class ResourceInputStream extends InputStream {
    /**
     * If openRead throws, no stream exists and the caller keeps ownership of the resource.
     */
    public ResourceInputStream(FileTransferResource resource, String name, long pos, ResourcePool pool) throws NestedException {
        this.resource = resource;
        this.in = this.resource.asTransfer().openRead(name, pos);
        this.pool = pool;
    }

    public int available() throws IOException {
        return in.available();
    }

    public int read() throws IOException {
        return in.read();
    }

    /**
     * The closed flag makes repeated calls a no-op, so the resource is released once. The remote
     * read is closed before release, so the next borrower does not get a transfer with a read
     * still open.
     */
    public void close() {
        if (closed) {
            return;
        }

        IOTools.close(in);
        pool.releaseResource(resource);
        closed = true;
    }

    public void reset() throws IOException {
        in.reset();
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    public void mark(int readLimit) {
        in.mark(readLimit);
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public int read(byte[] b) throws IOException {
        return in.read(b);
    }

    public int read(byte[] b, int off, int len)
            throws IOException {
        return in.read(b, off, len);
    }

    private final FileTransferResource resource;
    private final InputStream in;
    private final ResourcePool pool;
    private boolean closed;
}
