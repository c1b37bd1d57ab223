package com.elrorio.util.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data source held in memory: what is written to it is what it reads back,
 * once the output stream is closed.
 */
public class MemorySource implements DataSource {

    private byte[] data;

    public boolean isAvailable() {
        // False until an output stream has been closed.
        return data != null;
    }

    public InputStream getInputStream() throws IOException {
        if (data == null) {
            // Nothing has been written yet.
            throw new IOException();
        }
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() throws IOException {
        return new MemorySourceOutputStream(this);
    }

    /**
     * The hook through which the output stream stores its bytes; package-private, so only this
     * package can set them.
     */
    static void setData(MemorySource source, byte[] data) {
        source.data = data;
    }
}
