/*
 * Round-trips a path through this package's URLEncoder and URLDecoder, and checks that the decoder
 * leaves malformed percent escapes unchanged.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class URLCodingTest {

    @Test
    void pathWithSpacesAndAccentsComesBackAsItWas() {
        String path = "/docs/r\u00e9sum\u00e9 final+1%.txt";

        String encoded = new URLEncoder().encode(path);

        // Each é becomes its two UTF-8 bytes %C3%A9, a space becomes %20, + becomes %2B and %
        // becomes %25, while slashes and dots stay as they are.
        assertEquals("/docs/r%C3%A9sum%C3%A9%20final%2B1%25.txt", encoded);
        assertEquals(path, new URLDecoder().decode(encoded));
    }

    @Test
    void brokenEscapeStaysAsItIs() {
        // "%zz" has non-hex digits and "%4" has only one digit, so the decoder passes both through
        // as written.
        assertEquals("/a%zz/%4", new URLDecoder().decode("/a%zz/%4"));
    }
}
