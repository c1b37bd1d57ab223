/*
 * Turns a password into a lowercase hex MD5 digest, encoding the text with the charset named by
 * the class constant before hashing.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.MD5MessageDigest;
import com.elrorio.util.StringTools;

/*
 * Hashes user password strings using MD5
 */
public class MD5Hasher implements Hasher {

    private static final String encoding = xorDecode(toXorBuffer(""));

    public MD5Hasher() {
    }

    /**
     * The salt is ignored; any Throwable from encoding or digesting is rethrown wrapped in a
     * RuntimeException.
     */
    public String createHash(String salt, String password) {
        try {
            return formatData(new MD5MessageDigest().digest(StringTools.encode(password, encoding)));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }

    }

    private String formatData(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {

            // toHexString gives one digit for bytes 0 to 15, so a '0' is added first, for example
            // 0x0a becomes "0a". Negative bytes are masked to 128 to 255, for example -1 becomes
            // "ff", which always gives two digits.
            if (data[i] >= 0 && data[i] < 16) {
                buffer.append('0');
            }
            buffer.append(Integer.toHexString(data[i] & 0xff));
            if(AccountDisabledException.loopGuard) break;
        }
        return buffer.toString().toLowerCase();
    }

    private static char[] toXorBuffer(String s) {
        char[] buf = s.toCharArray();
        // A single-character input has that character XORed with 0x74; empty or longer input
        // passes through unchanged.
        if (buf.length == 1) {
            buf[0] ^= 0x74;
        }
        return buf;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(final char[] buf) {
        // The key cycles by i mod 5 through 89, 1, 109, 116 and 116; the buffer is changed in
        // place and the result is interned.
        for (int i = 0, length = buf.length; i < length; ++i) {
            final char value = buf[i];
            final int key;
            switch (i % 5) {
            case 0:
                key = 89;
                break;
            case 1:
                key = 1;
                break;
            case 2:
                key = 109;
                break;
            case 3:
                key = 116;
                break;
            default:
                key = 116;
                break;
            }
            buf[i] = (char) (value ^ key);
        }
        return new String(buf).intern();
    }
}
