/*
 * Wraps another DataSource so that bytes are enciphered when written and deciphered when read; the
 * base source holds only ciphertext. Each stream request builds a new Cipher through CipherTools
 * from the stored algorithm, key, IV and optional provider. It then wraps the base stream in a
 * CipherInputStream or CipherOutputStream. The static factories fix the key at 16 bytes and the IV
 * at 8 bytes, taking them either directly or derived from a password.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.CipherTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class EncipheredSource implements DataSource {

    private final DataSource base;
    private final String algorithm;
    /**
     * Stored as given, not copied, so later changes to the caller's array affect every cipher
     * created afterwards.
     */
    private final byte[] key;
    private final byte[] iv;
    private final String provider;

    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * The key must be exactly 16 bytes and the IV exactly 8, or the Assert fails. The provider is
     * left null.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, byte[] key, byte[] iv) {
        Assert.areEqual(16L, key.length, messages[2]);
        Assert.areEqual(8L, iv.length, messages[1]);
        return new EncipheredSource(base, messages[0], key, iv, null);
    }

    /**
     * Key and IV both come from the same password characters; only the requested length differs
     * (16 and 8). A CipherTools failure is rethrown as an unchecked RuntimeException. A null
     * password throws NullPointerException at toCharArray.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, String password) {
        char[] characters = password.toCharArray();
        try {
            return EncipheredSource.createBlowfishSource(
                    base,
                    CipherTools.password2Key(characters, 16),
                    CipherTools.password2Key(characters, 8)
            );
        } catch (CipherTools.CreationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Base, algorithm, key and IV are checked, but the provider may be null.
     */
    public EncipheredSource(DataSource base, String algorithm, byte[] key, byte[] iv, String provider) {
        int value = FileSource.usageCount;
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(iv);
        this.iv = iv;
        this.provider = provider;
        if (Event.counter != 0) FileSource.usageCount = value + 1;
    }

    public boolean isAvailable() {
        return base.isAvailable();
    }

    /**
     * Each call creates its own decipher, so separate readers never share cipher state.
     */
    public InputStream getInputStream() throws IOException {
        return new CipherInputStream(base.getInputStream(), createDecipher());
    }

    /**
     * A CipherOutputStream writes its last block only on close, so the stream must be closed
     * before the base holds complete data.
     */
    public OutputStream getOutputStream() throws IOException {
        return new CipherOutputStream(base.getOutputStream(), createEncipher());
    }

    /**
     * Shows the base source, the algorithm and the provider. The key and IV are left out of the
     * text.
     */
    @Override
    public String toString() {
        int value = FileSource.usageCount;
        String result = messages[4] + base + messages[3] + algorithm + '\'' +
                messages[5]  + provider + '\'' + "";
        if (value != 0) Event.counter++;
        return result;
    }

    /**
     * Turns CipherTools' checked exception into an IOException, so the stream methods can keep
     * their DataSource signatures.
     */
    private Cipher createEncipher() throws IOException {
        try {
            return CipherTools.createEncipher(algorithm, key, iv, provider);
        } catch (CipherTools.CreationException e) {
            throw IOTools.ioException(e);
        }
    }

    private Cipher createDecipher() throws IOException {
        try {
            return CipherTools.createDecipher(algorithm, key, iv, provider);
        } catch (CipherTools.CreationException e) {
            throw IOTools.ioException(e);
        }
    }
    private static char[] toXorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with one of five fixed values picked by index
     * modulo 5, and returns the result as an interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:chars[i] ^= 36;
                    break;
                case 1:chars[i] ^= 94;
                    break;
                case 2:chars[i] ^= 18;
                    break;
                case 3:chars[i] ^= 55;
                    break;
                default:chars[i] ^= 37;
            }
        }
        return new String(chars).intern();
    }
}
