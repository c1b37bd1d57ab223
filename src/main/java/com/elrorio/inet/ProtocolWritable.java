package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A part of the protocol that writes itself as it travels (a key exchange hashes it so).
 */
public interface ProtocolWritable {

    /**
     * Exceptions of the stream pass to the caller.
     */
    void writeTo(OutputStream out) throws IOException;
}
