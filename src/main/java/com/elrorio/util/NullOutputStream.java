package com.elrorio.util;

import java.io.OutputStream;

/**
 * An output stream that drops all that is written to it.
 */
public class NullOutputStream extends OutputStream {

    public void write(int b) {
    }

    /**
     * Drops a whole array at once instead of byte by byte through write(int); offset and length
     * are not checked.
     */
    public void write(byte[] b, int off, int len) {
    }
}
