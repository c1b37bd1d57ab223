/*
 * Converts bytes to and from uuencoded text; encode and decode are independent and share only the
 * character mapping of enc and dec.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The uuencode body encoding: each group of three bytes becomes four characters from ' ' to '_'
 * (zero as '`'). Encoding gives the bare character stream (the caller wraps the lines); decoding
 * reads lines that start with their length character, and skips "begin"/"end" lines.
 */
public class Uuencode implements Codec {

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            // Three bytes give four 6-bit values, each offset by 32: "Cat" (67, 97, 116) gives 16,
            // 54, 5, 52, written "0V%T". A short final group is padded with zero bytes.
            out.append(enc(b0 >> 2));
            out.append(enc(((b0 << 4) | (b1 >> 4)) & 63));
            out.append(enc(((b1 << 2) | (b2 >> 6)) & 63));
            out.append(enc(b2 & 63));
        }
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] lines = new String(text).split("\r?\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            if (line.length() == 0 || line.startsWith("begin") || line.equals("end")) {
                continue;
            }
            // The first character holds the line's byte count, which caps output so the padding
            // bytes of the last group are dropped.
            int count = dec(line.charAt(0));
            int written = 0;
            // A group needs at least three characters; a missing fourth reads as '`', that is 0.
            for (int i = 1; i + 3 < line.length() + 1 && written < count; i += 4) {
                int c0 = dec(charAt(line, i));
                int c1 = dec(charAt(line, i + 1));
                int c2 = dec(charAt(line, i + 2));
                int c3 = dec(charAt(line, i + 3));
                int[] bytes = {(c0 << 2) | (c1 >> 4), ((c1 << 4) | (c2 >> 2)) & 0xff, ((c2 << 6) | c3) & 0xff};
                for (int k = 0; k < 3 && written < count; k++, written++) {
                    out.write(bytes[k]);
                }
            }
        }
        return out.toByteArray();
    }

    private static char charAt(String s, int i) {
        return i < s.length() ? s.charAt(i) : '`';
    }

    private static char enc(int value) {
        return value == 0 ? '`' : (char) (value + 32);
    }

    private static int dec(char c) {
        // The mask maps both ' ' and '`' to 0, so either padding style decodes.
        return (c - 32) & 63;
    }
}
