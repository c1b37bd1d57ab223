package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

/**
 * The RSA job: a key pair of the generator's form encrypts with the private key
 * and decrypts with the public one (RsaKeyGenerator's own key making stops at its
 * hidden number strings).
 */
class RsaCodecTest {

    @Test
    void textEncryptedWithThePrivateKeyDecryptsWithThePublicKeyOnly() {
        SecureRandom random = new SecureRandom();
        BigInteger p = BigInteger.probablePrime(256, random);
        BigInteger q = BigInteger.probablePrime(256, random);
        BigInteger n = p.multiply(q);
        BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(phi);
        EncodedPrivateKey priv = new EncodedPrivateKey(e + RsaKey.SEPARATOR + n);
        EncodedPublicKey pub = new EncodedPublicKey(d + RsaKey.SEPARATOR + n);
        EncodedPublicKey other = new EncodedPublicKey(d.add(BigInteger.TWO) + RsaKey.SEPARATOR + n);

        RsaCodec codec = new RsaCodec();
        String plain = "Plain text, 1.";
        String encrypted = codec.encrypt(plain, priv);

        assertNotEquals(plain, encrypted);
        assertEquals(plain, codec.decrypt(encrypted, pub));
        assertNotEquals(plain, codec.decrypt(encrypted, other));
    }

    @Test
    void textWithTabsDecryptsToTheSameText() {
        SecureRandom random = new SecureRandom();
        BigInteger p = BigInteger.probablePrime(256, random);
        BigInteger q = BigInteger.probablePrime(256, random);
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        EncodedPrivateKey priv = new EncodedPrivateKey(e + RsaKey.SEPARATOR + p.multiply(q));
        EncodedPublicKey pub = new EncodedPublicKey(d + RsaKey.SEPARATOR + p.multiply(q));

        RsaCodec codec = new RsaCodec();
        String plain = "\tTab\tin text";
        assertEquals(plain, codec.decrypt(codec.encrypt(plain, priv), pub));
    }
}
