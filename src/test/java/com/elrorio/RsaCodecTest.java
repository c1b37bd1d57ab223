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
        BigInteger[] key = keyNumbers();
        BigInteger e = key[0], d = key[1], n = key[2];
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
        BigInteger[] key = keyNumbers();
        EncodedPrivateKey priv = new EncodedPrivateKey(key[0] + RsaKey.SEPARATOR + key[2]);
        EncodedPublicKey pub = new EncodedPublicKey(key[1] + RsaKey.SEPARATOR + key[2]);

        RsaCodec codec = new RsaCodec();
        String plain = "\tTab\tin text";
        assertEquals(plain, codec.decrypt(codec.encrypt(plain, priv), pub));
    }

    /** The numbers of a key pair of the generator's form: {e, d, n}, n of two 256-bit primes. */
    private static BigInteger[] keyNumbers() {
        SecureRandom random = new SecureRandom();
        BigInteger p = BigInteger.probablePrime(256, random);
        BigInteger q = BigInteger.probablePrime(256, random);
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        return new BigInteger[] {e, d, p.multiply(q)};
    }
}
