/*
 * Encodes and decodes the quoted-printable transfer encoding; the two methods share only the HEX
 * table.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The quoted-printable transfer encoding (RFC 2045): printable ASCII stays, other bytes become
 * =XX, lines are kept under 76 characters with soft breaks.
 */
public class QuotedPrintable implements Codec {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        int lineLength = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            // A CR LF pair is a hard line break, copied as is and restarting the count; a lone CR
            // or LF is encoded as =0D or =0A.
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.append("\r\n");
                lineLength = 0;
                i++;
                continue;
            }
            // A space or tab before a line break or at the end must be encoded, so "a " becomes
            // "a=20".
            boolean last = i + 1 == data.length || data[i + 1] == '\r';
            boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !last);
            int width = literal ? 1 : 3;
            // Breaking before 75 characters would be passed leaves room for the '=' of the soft
            // break, so no line exceeds 76.
            if (lineLength + width > 75) {
                out.append("=\r\n");
                lineLength = 0;
            }
            if (literal) {
                out.append((char) b);
            } else {
                out.append('=').append(HEX[b >> 4]).append(HEX[b & 15]);
            }
            lineLength += width;
        }
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c != '=') {
                out.write((byte) c);
                continue;
            }
            // '=' before CR, LF or CR LF is a soft break and yields no byte.
            if (i + 1 < text.length && (text[i + 1] == '\r' || text[i + 1] == '\n')) {
                // soft line break
                i++;
                if (text[i] == '\r' && i + 1 < text.length && text[i + 1] == '\n') {
                    i++;
                }
                continue;
            }
            // Hex digits of either case decode, "=3d" and "=3D" both giving '='; an '=' without
            // two hex digits after it is kept as it stands.
            if (i + 2 < text.length) {
                int high = Character.digit(text[i + 1], 16);
                int low = Character.digit(text[i + 2], 16);
                if (high >= 0 && low >= 0) {
                    out.write((high << 4) | low);
                    i += 2;
                    continue;
                }
            }
            out.write('=');
        }
        return out.toByteArray();
    }
}
