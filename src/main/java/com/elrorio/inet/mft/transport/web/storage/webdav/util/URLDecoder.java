/*
 * Turns the percent escapes of a URL path back into characters, reading the bytes as UTF-8 and
 * leaving a plus sign as it is.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the percent-encoded characters (UTF-8) of a URL path; a plus stays a plus.
 */
public class URLDecoder {

    public String decode(String path) {
        // Null, and any string without '%', are returned as they are, which skips the byte copy.
        if (path == null || path.indexOf('%') < 0) {
            return path;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(path.length());
        byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // Only a '%' with two hex digits after it is decoded, e.g. "a%20b" gives "a b"; "%zz"
            // or a trailing "%4" is copied as it is.
            if (bytes[i] == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        // Byte sequences that are not valid UTF-8 become replacement characters.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
