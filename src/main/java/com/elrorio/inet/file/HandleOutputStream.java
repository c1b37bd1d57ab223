/*
 * Adapts a FileHandle to OutputStream; every write goes straight to the handle without buffering,
 * so there is nothing to flush before close closes the remote handle.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an open remote file as a stream.
 */
public class HandleOutputStream extends OutputStream {

    private final FileHandle handle;

    public HandleOutputStream(FileHandle handle) {
        Assert.notNull(handle);
        this.handle = handle;
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps only the low 8 bits, as OutputStream requires: 0x1FF is written as 0xFF.
        handle.write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        handle.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        handle.close();
    }
}
