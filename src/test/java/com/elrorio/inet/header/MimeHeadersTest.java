package com.elrorio.inet.header;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A MIME entity's headers: a long header text is encoded as words that each fit the line;
 * a removed header is gone.
 * (The charset names and the encoded word's brackets are hidden, empty strings.)
 */
class MimeHeadersTest {

    @Test
    void aLongTextIsSplitIntoEncodedWordsThatEachFitTheLine() throws Exception {
        String text = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        for (String word : HeaderCodec.encodeText(text, "UTF-8", 0).split(" ")) {
            assertTrue(word.length() < 75, word);
        }
    }

    @Test
    void aRemovedHeaderIsNoLongerFound() throws Exception {
        MimeEntity part = new MimeEntity(new byte[0]);
        part.addHeader(new ContentHeader("Content-Transfer-Encoding", "base64"));
        part.removeHeader("Content-Transfer-Encoding");
        assertNull(part.getHeader("Content-Transfer-Encoding"));
    }
}
