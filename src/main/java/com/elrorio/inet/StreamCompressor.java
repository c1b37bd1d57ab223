package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The compression of one direction of a packet stream: compresses or
 * expands the payload of each packet.
 */
public interface StreamCompressor {

    /**
     * Compresses or expands a payload.
     * @param data the bytes
     * @param offset the first byte
     * @param length the number of bytes
     * @param out the stream to write the result to
     * @throws IOException on a write error or bad compressed data
     */
    void process(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
