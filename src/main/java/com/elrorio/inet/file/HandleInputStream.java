/*
 * Adapts a FileHandle to InputStream; each read goes straight to the handle without buffering, and
 * close closes the remote handle.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an open remote file as a stream.
 */
public class HandleInputStream extends InputStream {

    private final FileHandle handle;

    public HandleInputStream(FileHandle handle) {
        Assert.notNull(handle);
        this.handle = handle;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Both 0 and -1 from the handle end the stream here; & 0xFF maps a byte of -1 to 255.
        return handle.read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // An empty request returns 0 without a round trip, as the InputStream contract requires.
        if (length == 0) {
            return 0;
        }
        return handle.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        handle.close();
    }
}
