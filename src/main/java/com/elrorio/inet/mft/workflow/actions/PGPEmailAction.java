/*
 * Abstract base for PGP mail actions. It adds splitting of message text into a header and a body
 * around the first BODY_SEPARATOR. The MIME overload serializes the part, decodes its bytes as
 * text with CHARSET through StringTools.decode, and delegates to the String overload.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MimePart;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    protected static final String CHARSET = decodeToString(toXorChars(""));

    protected static final String BODY_SEPARATOR = decodeToString(toXorChars(""));

    protected String[] splitMessageData(MimePart part) throws Exception {
        String data = StringTools.decode(part.serialize(), CHARSET);
        return splitMessageData(data);
    }

    /**
     * Returns a two-element array of {header, body}. Only the first separator counts. If the
     * separator is absent (p is -1) or at index 0, header is null and body is the whole input, for
     * example data that begins with the separator comes back unchanged as the body, leading
     * separator included.
     */
    protected String[] splitMessageData(String data) throws Exception {
        int p = data.indexOf(BODY_SEPARATOR);
        String header = (p > 0 ? data.substring(0, p) : null);
        String body = (p > 0 ? data.substring(p + BODY_SEPARATOR.length()) : data);
        return new String[]{ header, body };
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // Reverses the rotating XOR encoding of string constants.
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
