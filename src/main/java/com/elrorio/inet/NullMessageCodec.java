/*
 * Codec with id 0 for AckMessage. Writing checks the job's type and then emits only the id byte.
 * Reading consumes nothing from the stream and returns one shared AckMessage.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link AckMessage} messages, which carry no data besides their id.
 */
public final class NullMessageCodec extends BaseMessageCodec {
    private static final byte id = 0;
    private static final AckMessage instance = new AckMessage();

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Class getMessageClass() {
        return AckMessage.class;
    }

    @Override
    public FileJob read(final InputStream inStream) {
        // No bytes are read, and every call returns the same shared object.
        return instance;
    }

    @Override
    public void write(final FileJob job, final OutputStream outStream) throws IOException {
        checkType(job);
        // OutputStream.write(int) writes the low eight bits, which here is the single id byte.
        outStream.write(id);
    }
}
