package com.elrorio.util;

/**
 * A text form of binary data (hexadecimal, Base64, ...).
 */
public interface BinaryDataFormat {

    String format(byte[] data);

    /**
     * Formats only the length bytes starting at offset.
     */
    String format(byte[] data, int offset, int length);

    byte[] parse(String text);
}
