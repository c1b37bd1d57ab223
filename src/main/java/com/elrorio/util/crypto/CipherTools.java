/*
 * Expands a password into key bytes by chained SHA-256 digests, and builds an initialised
 * javax.crypto Cipher from an algorithm name, raw key bytes, an optional IV and an optional
 * provider name. createEncipher and createDecipher differ only in the mode they pass to
 * createCipher. Every failure, whether of lookup, encoding or initialisation, is wrapped in
 * CreationException.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.StringTools;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates ciphers and the keys they need.
 */
public final class CipherTools {

    private CipherTools() {
    }

    /**
     * Derives key material of the given length from a password: the SHA-256 digest of the
     * password's UTF-8 bytes, followed by the digest of the digest as far as needed.
     */
    public static byte[] password2Key(char[] password, int length) throws CreationException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The char array is encoded straight into UTF-8 bytes without building a String.
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
            byte[] block = new byte[bytes.remaining()];
            bytes.get(block);
            byte[] result = new byte[length];
            // The step is read after block has become a 32-byte digest; for length 40, offset 0
            // takes all of digest(password) and offset 32 takes the first 8 bytes of the digest of
            // that digest. A length of 0 gives an empty array.
            for (int offset = 0; offset < length; offset += block.length) {
                block = digest.digest(block);
                System.arraycopy(block, 0, result, offset, Math.min(block.length, length - offset));
            }
            return result;
        } catch (Exception e) {
            // A negative length, whose array cannot be created, ends up here as well.
            throw new CreationException(e);
        }
    }

    public static Cipher createEncipher(String algorithm, byte[] key, byte[] iv, String provider) throws CreationException {
        return createCipher(Cipher.ENCRYPT_MODE, algorithm, key, iv, provider);
    }

    public static Cipher createDecipher(String algorithm, byte[] key, byte[] iv, String provider) throws CreationException {
        return createCipher(Cipher.DECRYPT_MODE, algorithm, key, iv, provider);
    }

    private static Cipher createCipher(int mode, String algorithm, byte[] key, byte[] iv, String provider) throws CreationException {
        try {
            // A null or empty provider name asks the default providers for the algorithm.
            Cipher cipher = StringTools.isValidString(provider)
                    ? Cipher.getInstance(algorithm, provider)
                    : Cipher.getInstance(algorithm);
            // The key's algorithm is the part of the transformation before the first slash:
            // "AES/CBC/PKCS5Padding" gives "AES", and a plain "AES" stays as it is.
            int slash = algorithm.indexOf('/');
            SecretKeySpec keySpec = new SecretKeySpec(key, slash != -1 ? algorithm.substring(0, slash) : algorithm);
            // Without an IV, a decipher in a mode that needs one fails in init, and that failure
            // becomes a CreationException.
            if (iv != null) {
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, keySpec);
            }
            return cipher;
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    public static class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
