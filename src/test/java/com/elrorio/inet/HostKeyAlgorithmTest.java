/*
 * Signs a 20-byte hash with a fresh key pair and round-trips the public key through the
 * algorithm's host key encoding. It checks that the signature verifies, and that flipping one bit
 * of the hash makes verify throw HostKeyMismatchException. lend registers a provider under the
 * empty name for one test, and giveBack removes it after each test.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The server's signature of the exchange hash, as the client checks it with the host key it received.
 * The algorithms name their key type, key factory and signature with hidden (empty)
 * strings (RsaSignatureHandler's, SignatureKeyCodec's): the test lends Bouncy Castle's under that name.
 */
class HostKeyAlgorithmTest
{
    private static void lend(String keyFactory, String signature)
    {
        Provider bouncyCastle = new BouncyCastleProvider();
        Provider unnamed = new Provider("", "1.0", "Bouncy Castle's " + signature + " under the empty name") {
        };
        // Bouncy Castle's class names for the chosen key factory and signature are copied under
        // the bare "KeyFactory." and "Signature." keys, so a lookup of the empty algorithm name
        // finds them.
        unnamed.put("KeyFactory.", bouncyCastle.get("KeyFactory." + keyFactory));
        unnamed.put("Signature.", bouncyCastle.get("Signature." + signature));
        Security.addProvider(unnamed);
    }

    @AfterEach
    void giveBack()
    {
        // Removing the provider by its empty name undoes lend, so the next test can add its own
        // provider under the same name.
        Security.removeProvider("");
    }

    private static void signAndCheck(HostKeyAlgorithm algorithm, String keyAlgorithm) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
        // DSA keys are made with 1024 bits and RSA keys with 2048.
        generator.initialize(keyAlgorithm.equals("DSA") ? 1024 : 2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] hash = new byte[20];
        // One nonzero byte keeps the hash from being all zeros; the flip below changes byte 0.
        hash[3] = 9;

        byte[] blob = algorithm.sign(hash, pair.getPrivate());
        java.security.PublicKey received = algorithm.decodeHostKey(algorithm.encodeHostKey(pair.getPublic()));
        // Matching the original public key shows that encodeHostKey and decodeHostKey lose
        // nothing.
        assertEquals(pair.getPublic(), received);
        algorithm.verify(algorithm.parseSignature(blob), hash, received);

        // Changing a single bit of the signed hash must make the same signature fail.
        hash[0] ^= 1;
        assertThrows(HostKeyMismatchException.class,
                () -> algorithm.verify(algorithm.parseSignature(blob), hash, received));
    }

    @Test
    void rsaSignatureChecksOnlyTheSignedHash() throws Exception
    {
        lend("RSA", "SHA1WithRSAEncryption");
        signAndCheck(new SecondaryHostKeyAlgorithm(), "RSA");
    }

    @Test
    void dsaSignatureTravelsAsTwentyByteHalvesAndChecks() throws Exception
    {
        lend("DSA", "DSA");
        // Each pass makes a new key pair and a new signature, so the loop runs the DSA signature
        // encoding over four different signatures.
        for (int i = 0; i < 4; i++)
        {
            signAndCheck(new PrimaryHostKeyAlgorithm(), "DSA");
        }
    }
}
