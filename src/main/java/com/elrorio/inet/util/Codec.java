package com.elrorio.inet.util;

/**
 * A transfer encoding of bytes as text (base64, quoted-printable, uuencode).
 */
public interface Codec {

    /**
     * Every codec here maps empty input to empty output.
     */
    char[] encode(byte[] data);

    byte[] decode(char[] text);
}
