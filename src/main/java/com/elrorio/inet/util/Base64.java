package com.elrorio.inet.util;

/**
 * The base64 transfer encoding (RFC 2045); decoding skips characters outside the alphabet,
 * such as line breaks.
 */
public class Base64 implements Codec {

    /**
     * The basic encoder gives one unbroken line; callers wrap it where a line limit applies.
     */
    public char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] text) {
        return java.util.Base64.getMimeDecoder().decode(new String(text));
    }
}
