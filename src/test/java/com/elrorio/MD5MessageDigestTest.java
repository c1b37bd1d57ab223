/*
 * Compares MD5MessageDigest with the platform's MD5 on lengths around the 64-byte block and
 * padding limits, then on input fed in two parts.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

/** The MD5 digest that password hashes and challenges rest on. */
class MD5MessageDigestTest {

    @Test
    void digestIsMd5AcrossBlockAndPaddingBoundaries() throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // 55 bytes still fit one block with the padding byte and 8 length bytes, 56 spill into a
        // second block, and 63, 64 and 65 straddle the block edge.
        for (int length : new int[] {0, 3, 55, 56, 63, 64, 65, 200}) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // The byte cast wraps once i * 7 + 1 passes 127, so negative bytes are covered
                // too; i = 19 gives 134, stored as -122.
                data[i] = (byte) (i * 7 + 1);
            }
            assertArrayEquals(md5.digest(data), new MD5MessageDigest().digest(data), "length " + length);
        }
        MD5MessageDigest digest = new MD5MessageDigest();
        byte[] text = "message digest".getBytes(StandardCharsets.US_ASCII);
        // The 14 bytes go in as 7 and 7, so the digest must not depend on how the updates are
        // split.
        digest.update(text, 0, 7);
        digest.update(text, 7, text.length - 7);
        assertArrayEquals(md5.digest(text), digest.result());
        assertArrayEquals(md5.digest(text), digest.hash(text));
    }
}
