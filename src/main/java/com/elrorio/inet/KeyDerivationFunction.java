/*
 * Derives keys from a stored byte string. It hashes a counter from IntBytes followed by those
 * bytes, repeats with the next counter, and concatenates the digests until the buffer is full. The
 * result is cut to the requested length. The bytes come from the constructor's string, encoded
 * with a charset named at class load, and decodeBytes reverses that. getIv returns a zero-filled
 * array of the requested size. Checked exceptions are rethrown as RuntimeException carrying only
 * the message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyDerivationFunction implements CipherParameters {

    private static final String hashAlgorithm;
    /**
     * Bytes copied from each digest. A digest shorter than 20 makes System.arraycopy throw, and
     * the exception surfaces as RuntimeException. Bytes beyond 20 are ignored.
     */
    private static final int hashLength = 20;
    private static final String charsetName;
    private final byte[] bytes;

    private static final String strings = decodeString(decodeChars(""));

    static {
        charsetName = decodeString(decodeChars(""));
        hashAlgorithm = decodeString(decodeChars(""));
    }

    public KeyDerivationFunction(String indexPrefix) {
        Assert.notNull(indexPrefix);
        try {
            // If the charset is unsupported, this throws unchecked with only the message, and the
            // original exception is not attached as the cause.
            this.bytes = indexPrefix.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decodeBytes() {
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key getKey(String algorithm, int byteLength) {
        try {
            MessageDigest hash = MessageDigest.getInstance(hashAlgorithm);
            // The buffer is a whole number of 20-byte blocks. For example, 16 gives 20 (one
            // block), 32 gives 40 (two blocks), and 40 stays 40.
            byte[] data = new byte[roundUpToHashLength(byteLength)];
            IntBytes index = new IntBytes();
            // Counter values come from a Sequence bounded by 0 and Integer.MAX_VALUE and are
            // narrowed to int for IntBytes.
            Sequence iter = new Sequence(0L, 2147483647L);

            // Runs while a full block still fits. Because data.length is a multiple of 20, every
            // byte gets filled. digest() resets hash, so each block starts fresh.
            for (int offset = 0; offset <= data.length - hashLength; offset += hashLength) {
                index.setValue((int)iter.nextValue());

                hash.update(index.toBytes());
                hash.update(bytes);
                byte[] blockHash = hash.digest();

                System.arraycopy(blockHash, 0, data, offset, hashLength);
            }

            // Only the first byteLength bytes form the key, and any rest of the final block is
            // discarded.
            return new SecretKeySpec(data, 0, byteLength, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv(int bufferSize) {
        // A size of 0 or less fails the Assert with the message strings. Otherwise the array is
        // all zeros.
        Assert.greater(bufferSize, 0L, strings);

        return new byte[bufferSize];
    }

    /**
     * Takes at least 20, then rounds up to the next multiple of 20. For example, 41 has remainder
     * 1, so 19 is added to give 60.
     */
    private int roundUpToHashLength(int byteLength) {
        int result = byteLength > hashLength ? byteLength : hashLength;
        int rem = result % hashLength;
        if (rem != 0) {
            result += hashLength - rem;
        }
        return result;
    }

    /**
     * A one-character input is XORed with 0x7F, and others are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x7F);
        }
        return ch;
    }

    /**
     * The key cycles through five values by index modulo 5. For example, index 6 falls in case 1
     * and uses 78.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 31;
                    break;

                case 1: // '\001'
                    k = 78; // 'N'
                    break;

                case 2: // '\002'
                    k = 41; // ')'
                    break;

                case 3: // '\003'
                    k = 113; // 'q'
                    break;

                default:
                    k = 127; // '\177'
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
