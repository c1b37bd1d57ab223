/*
 * Turns strings into Base64 text of their UTF-8 bytes run through a cipher, and turns such text
 * back into strings. Each call builds a fresh cipher from the algorithm name and key that the
 * instance holds.
 */
package com.elrorio.util.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts strings to Base64 text and back.
 */
public class StringCrypter {

    private final String algorithm;
    private final byte[] key;

    /**
     * This factory is the only way to build an instance. The key array is kept as given, so later
     * changes to it affect later calls.
     */
    public static StringCrypter createBlowfishCrypter(byte[] key) {
        return new StringCrypter("Blowfish", key);
    }

    private StringCrypter(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = CipherTools.createEncipher(algorithm, key, null, null);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure, cipher setup included, comes back as an unchecked exception that wraps
            // the original.
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        try {
            Cipher cipher = CipherTools.createDecipher(algorithm, key, null, null);
            // Text that is not valid Base64 makes decode throw, and that exception is wrapped the
            // same way.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
