/*
 * Converts between Java strings and byte arrays with one charset name, which is built once at
 * class load by decryptString. encode turns a String into its bytes and decode turns a byte array
 * back into a String with the same charset, so a round trip returns the original text. Any
 * failure, including a wrong input type, is rethrown as ConvertionException.
 */
package com.elrorio.util.serialization.streamcodec.converters;

import com.elrorio.util.serialization.streamcodec.Converter;
import com.elrorio.util.serialization.streamcodec.Converter.ConvertionException;

public class UTF8StringConverter implements Converter {

    private static final String CHARSET = decryptString(stringToChars(""));

    public Object encode(Object obj) throws Converter.ConvertionException {
        try {
            // The cast throws ClassCastException on input that is not a String, and getBytes can
            // throw UnsupportedEncodingException; the catch wraps either one.
            return ((String) obj).getBytes(CHARSET);
        } catch (Exception e) {
            throw new Converter.ConvertionException(e);
        }
    }

    public Object decode(Object obj) throws Converter.ConvertionException {
        try {
            return new String((byte[]) obj, CHARSET);
        } catch (Exception e) {
            throw new Converter.ConvertionException(e);
        }
    }

    /**
     * Only a one-char input gets an extra XOR with a fixed char here; longer inputs are returned
     * unchanged for decryptString to process.
     */
    private static char[] stringToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '.');
        }

        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] input) {
        for (int i = 0, n = input.length; i < n; i++) {
            input[i] = (char) (input[i] ^ ((i % 5 == 0) ? 7 : ((i % 5 == 1) ? 23 : ((i % 5 == 2) ? 57 : ((i % 5 == 3) ? 95 : '.')))));
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(input).intern();
    }

}
