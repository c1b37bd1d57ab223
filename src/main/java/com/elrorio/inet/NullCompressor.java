package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The compression of a packet stream that compresses nothing: writes the
 * payload as it is.
 */
public class NullCompressor implements StreamCompressor {

    public void process(byte[] data, int offset, int length, OutputStream out) throws IOException {
        // Bytes are written unchanged, with no header or framing.
        out.write(data, offset, length);
    }
}
