/*
 * Computes an MD5 digest, plain or keyed with HMAC, once in the constructor and keeps it; getHash
 * renders the 16 bytes as 32 lowercase hex digits.
 */
package com.elrorio.inet.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests as lowercase hex: of a text (APOP), or keyed (HMAC-MD5, RFC 2104) for CRAM-MD5.
 */
public class MD5 {

    private final byte[] hash;

    public MD5(String text) {
        try {
            // ISO-8859-1 maps each char up to 255 to one byte; a missing algorithm becomes an
            // unchecked exception.
            hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param text the challenge
     * @param key the shared secret
     */
    public MD5(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "HmacMD5"));
            hash = mac.doFinal(text.getBytes(StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getHash() {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 15 drops the sign extension of >>: byte -1 gives 15 and 15, written
            // "ff", high nibble first.
            hex.append(Character.forDigit((hash[i] >> 4) & 15, 16)).append(Character.forDigit(hash[i] & 15, 16));
        }
        return hex.toString();
    }
}
