package com.elrorio.util.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Buffers written bytes and hands them to the owning MemorySource on close.
 */
class MemorySourceOutputStream extends ByteArrayOutputStream {

    final MemorySource memorySource;

    MemorySourceOutputStream(MemorySource memorySource) throws IOException {
        super();
        this.memorySource = memorySource;
    }

    @Override
    public void close() throws IOException {
        super.close();
        MemorySource.setData(memorySource, this.toByteArray());
    }
}
