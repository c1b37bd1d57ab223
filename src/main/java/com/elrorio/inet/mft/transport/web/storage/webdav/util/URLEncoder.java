package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Percent-encodes the characters of a path (in UTF-8) that are not safe in a URL: letters, digits
 * and the characters added as safe stay as they are.
 */
public class URLEncoder {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final BitSet safeCharacters = new BitSet(128);

    public URLEncoder() {
        for (char c = 'a'; c <= 'z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = '0'; c <= '9'; c++) {
            addSafeCharacter(c);
        }
        for (char c : "-_.!~*'()/".toCharArray()) {
            addSafeCharacter(c);
        }
    }

    /**
     * Only characters below 128 have any effect, because encode checks nothing higher.
     */
    public void addSafeCharacter(char c) {
        safeCharacters.set(c);
    }

    /**
     * Encoding works on UTF-8 bytes, so "é" becomes "%C3%A9" and a space becomes "%20". '%' is not
     * safe, so "%20" turns into "%2520". A null path throws NullPointerException.
     */
    public String encode(String path) {
        StringBuilder out = new StringBuilder(path.length());
        byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
        for (byte b : bytes) {
            int c = b & 0xff;
            if (c < 128 && safeCharacters.get(c)) {
                out.append((char) c);
            } else {
                out.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            }
        }
        return out.toString();
    }
}
