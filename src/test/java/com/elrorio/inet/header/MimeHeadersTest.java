package com.elrorio.inet.header;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A MIME entity's headers: a long header text is encoded as words that each fit the line.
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
}
