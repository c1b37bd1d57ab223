/*
 * Converts an endpoint (a byte address plus a port) to text and back. encode writes each address
 * byte as an unsigned decimal, then the port's high and low bytes, all joined with SEPARATOR.
 * decode splits on the same SEPARATOR, requires exactly six tokens and rebuilds a four-byte
 * address and a port.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class EndpointCodec {

    private static final String strings = xorDecode(toXorChars(""));

    private static final int IP_LENGTH = 4;
    private static final int ENCODED_LENGTH = IP_LENGTH + 2;

    private static final String SEPARATOR = "";

    /**
     * Encodes given object to string.
     *
     * @param o the object to encode.
     * @return the resulting string.
     */
    public static String encode(final SerializedObject o) {
        final byte[] address = o.getAddress();
        final int port = o.getPort();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < address.length; i++) {
            // Masking with 0xff prints each byte in the range 0 to 255, so an address byte stored
            // as -56 is written as 200.
            sb.append(address[i] & 0xff).append(SEPARATOR);
        }
        // The port is split into two bytes: 8080 gives 8080 >> 8 = 31 and 8080 & 0xff = 144.
        sb.append(port >> 8 & 0xff);
        sb.append(SEPARATOR);
        sb.append(port & 0xff);
        return sb.toString();
    }

    /**
     * Decodes given object from its string representation.
     *
     * @param s the string to decode.
     * @return the resulting object.
     */
    public static SerializedObject decode(final String s) {
        final String[] tokens = StringTools.split(s, SEPARATOR, false);
        Assert.areEqual(tokens.length, ENCODED_LENGTH, strings);
        final byte[] ip = new byte[IP_LENGTH];
        for (int i = 0; i < ip.length; i++) {
            // Casting the parsed int back to byte restores the stored form, so token 200 becomes
            // -56; values outside 0 to 255 are truncated to their low byte.
            ip[i] = (byte) Integer.parseInt(tokens[i]);
        }
        int hi = Integer.parseInt(tokens[ENCODED_LENGTH - 2]);
        int lo = Integer.parseInt(tokens[ENCODED_LENGTH - 1]);
        // Reverses encode: tokens 31 and 144 give (31 << 8) | 144 = 8080. encode accepts any
        // address length, but decode only builds four-byte addresses.
        int port = (hi << 8) | lo;
        return new SerializedObject(ip, port);
    }

    private EndpointCodec() {
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x21);
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x18;
                    break;
                case 1:
                    key = 0x04;
                    break;
                case 2:
                    key = 0x02;
                    break;
                case 3:
                    key = 0x02;
                    break;
                default:
                    key = 0x21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
