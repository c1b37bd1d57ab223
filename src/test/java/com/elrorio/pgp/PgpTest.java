/*
 * Tests the program's OpenPGP factory against keys generated once for the class. Setup registers
 * Bouncy Castle and a second provider filled with its services, then builds two separate key
 * stores, for alice and for mallory. Each holds a signing master key and an encryption subkey
 * under one passphrase. The tests encrypt, sign or do both through BouncyCastlePgpFactory, then
 * decrypt or verify. They check that the right keys give the plain bytes back and that a wrong
 * key, a wrong passphrase or a flipped byte makes the call throw IOException.
 */
package com.elrorio.pgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OpenPGP through the program's own factory: a key pair into a key store,
 * encrypt to the public key and decrypt with the secret key, sign and verify.
 */
class PgpTest {

    private static final char[] PASSPHRASE = "secret".toCharArray();
    private static final byte[] PLAIN = "The quick brown fox\r\njumps over the lazy dog.\n"
            .getBytes(StandardCharsets.US_ASCII);

    private static PgpKeystore keystore;
    private static PgpKeystore otherKeystore;

    @TempDir
    Path dir;

    private static boolean addedBouncyCastle;

    @BeforeAll
    static void keys() throws Exception {
        // addProvider returns -1 when a provider of that name is already installed; the flag keeps
        // AfterAll from removing a provider that was there before this class ran.
        addedBouncyCastle = Security.addProvider(new BouncyCastleProvider()) != -1;
        // The streams name their provider with a hidden (empty) string: the test hands
        // them Bouncy Castle's services under that name.
        Provider unnamed = new Provider("", "1.0", "Bouncy Castle under the streams' provider name") {
        };
        // Copies every entry of the installed BC provider, so this must follow the registration
        // above; AfterAll removes both providers again.
        unnamed.putAll(Security.getProvider("BC"));
        Security.addProvider(unnamed);

        // The stores are static and shared by all tests; alice's and mallory's keys are kept apart
        // so decrypting or verifying with the other store's key has to fail.
        keystore = new PgpKeystore();
        keystore.add("alice", generateRing("alice"));
        otherKeystore = new PgpKeystore();
        otherKeystore.add("mallory", generateRing("mallory"));
    }

    @AfterAll
    static void removeProviders() {
        Security.removeProvider("");
        if (addedBouncyCastle) {
            Security.removeProvider("BC");
        }
    }

    private static org.bouncycastle.openpgp.PGPSecretKeyRing generateRing(String user) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        // 1024-bit RSA keeps generation fast; the same generator supplies both the master key and
        // the subkey.
        generator.initialize(1024, new SecureRandom());
        Date now = new Date();
        // The master key is marked RSA_SIGN and the subkey RSA_ENCRYPT, and the first test checks
        // that findEncryptionKey returns a key that is not the master.
        PGPKeyPair master = new PGPKeyPair(PublicKeyAlgorithmTags.RSA_SIGN, generator.generateKeyPair(), now, "BC");
        // The secret keys are locked with PASSPHRASE under CAST5, with true selecting SHA-1
        // checksums for the protected keys.
        PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, master, user,
                SymmetricKeyAlgorithmTags.CAST5, PASSPHRASE, true, null, null, new SecureRandom(), "BC");
        rings.addSubKey(new PGPKeyPair(PublicKeyAlgorithmTags.RSA_ENCRYPT, generator.generateKeyPair(), now, "BC"));
        return rings.generateSecretKeyRing();
    }

    private File plainFile() throws IOException {
        // PLAIN holds both a CRLF and a bare LF, so any change of line ends during a round trip
        // fails the byte comparison.
        return Files.write(dir.resolve("plain.txt"), PLAIN).toFile();
    }

    private static PGPPrivateKey signingKey(PgpKeystore store, String alias) throws Exception {
        // Unlocks the alias's signing secret key with the shared passphrase, giving the private
        // key the factory signs with.
        PGPSecretKey key = store.findSigningKey(alias);
        return key.extractPrivateKey(PASSPHRASE, "BC");
    }

    @Test
    void keystoreFindsTheKeysOfAnAlias() {
        PGPPublicKey encryptionKey = keystore.findEncryptionKey("alice");
        assertNotNull(encryptionKey);
        assertFalse(encryptionKey.isMasterKey());
        // The alias's public key ring must hold the key whose id matches the signing secret key;
        // an unknown alias gives null rather than an exception.
        assertNotNull(keystore.findPublicKey("alice").getPublicKey(keystore.findSigningKey("alice").getKeyID()));
        assertEquals(null, keystore.findSecretKey("bob"));
    }

    @Test
    void encryptedFileDecryptsToThePlainTextWithTheSecretKeyOnly() throws Exception {
        File plain = plainFile();
        File encrypted = dir.resolve("plain.txt.pgp").toFile();
        File decrypted = dir.resolve("decrypted.txt").toFile();
        PgpFactory factory = new BouncyCastlePgpFactory();

        factory.createEncrypter(keystore.findEncryptionKey("alice"), null, null, true, true, true)
                .encrypt(plain, encrypted);
        // Searching the output for a word of the text shows the text was not written in the clear.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.US_ASCII).contains("quick"));

        factory.createDecrypter(keystore.findSecretKey("alice"), PASSPHRASE, null).decrypt(encrypted, decrypted);
        assertArrayEquals(PLAIN, Files.readAllBytes(decrypted.toPath()));

        // Mallory's key, or alice's key with a wrong passphrase, must end in IOException rather
        // than return bytes.
        assertThrows(IOException.class, () -> factory
                .createDecrypter(otherKeystore.findSecretKey("mallory"), PASSPHRASE, null)
                .decrypt(Files.readAllBytes(encrypted.toPath())));
        assertThrows(IOException.class, () -> factory
                .createDecrypter(keystore.findSecretKey("alice"), "wrong".toCharArray(), null)
                .decrypt(Files.readAllBytes(encrypted.toPath())));
    }

    @Test
    void signedAndEncryptedMessageVerifiesOnlyWithTheSignersKey() throws Exception {
        File plain = plainFile();
        File encrypted = dir.resolve("signed.pgp").toFile();
        PgpFactory factory = new BouncyCastlePgpFactory();
        factory.createEncrypter(keystore.findEncryptionKey("alice"), signingKey(keystore, "alice"), "alice",
                false, false, false).encrypt(plain, encrypted);
        byte[] message = Files.readAllBytes(encrypted.toPath());

        // Giving alice's public ring as the third argument makes the decrypter check the
        // signature; the same message with mallory's ring is refused.
        assertArrayEquals(PLAIN, factory.createDecrypter(keystore.findSecretKey("alice"), PASSPHRASE,
                keystore.findPublicKey("alice")).decrypt(message));
        assertThrows(IOException.class, () -> factory.createDecrypter(keystore.findSecretKey("alice"),
                PASSPHRASE, otherKeystore.findPublicKey("mallory")).decrypt(message));
    }

    @Test
    void signedMessageVerifiesAndATamperedOneDoesNot() throws Exception {
        File signed = dir.resolve("signed.bin").toFile();
        PgpFactory factory = new BouncyCastlePgpFactory();
        factory.createEncrypter(null, signingKey(keystore, "alice"), "alice", false, false, false)
                .encrypt(plainFile(), signed);
        byte[] message = Files.readAllBytes(signed.toPath());
        // With no secret key and no passphrase the decrypter only verifies the signature and
        // returns the signed text.
        Decrypter verifier = factory.createDecrypter(null, null, keystore.findPublicKey("alice"));

        assertArrayEquals(PLAIN, verifier.decrypt(message));
        // ISO-8859-1 maps each byte to one char, so the index is the byte offset of the word in
        // the message; flipping the low bit turns 'q' (0x71) into 'p' (0x70).
        int at = new String(message, StandardCharsets.ISO_8859_1).indexOf("quick");
        message[at] ^= 1;
        assertThrows(IOException.class, () -> verifier.decrypt(message));
    }

    @Test
    void integrityProtectedMessageDecryptsAndATamperedOneDoesNot() throws Exception {
        File encrypted = dir.resolve("protected.pgp").toFile();
        PgpFactory factory = new BouncyCastlePgpFactory();
        factory.createEncrypter(keystore.findEncryptionKey("alice"), null, null, true, false, false)
                .encrypt(plainFile(), encrypted);
        byte[] message = Files.readAllBytes(encrypted.toPath());
        Decrypter decrypter = factory.createDecrypter(keystore.findSecretKey("alice"), PASSPHRASE, null);

        assertArrayEquals(PLAIN, decrypter.decrypt(message));
        // a byte of the text's ciphertext, before the 22 bytes of the modification detection code
        message[message.length - 22 - 30] ^= 1;
        assertThrows(IOException.class, () -> decrypter.decrypt(message));
    }

    @Test
    void detachedSignatureVerifiesTheSignedDataOnly() throws Exception {
        PgpFactory factory = new BouncyCastlePgpFactory();
        // The signer returns a detached signature over PLAIN; flipping the low bit of byte 4 below
        // turns the 'q' of "quick" into 'p'.
        byte[] signature = factory.createSigner(signingKey(keystore, "alice"), "alice").process(PLAIN);
        Verifier verifier = factory.createVerifier(keystore.findPublicKey("alice"));

        verifier.process(PLAIN, signature);
        byte[] changed = PLAIN.clone();
        changed[4] ^= 1;
        assertThrows(IOException.class, () -> verifier.process(changed, signature));
        assertThrows(IOException.class, () -> factory.createVerifier(otherKeystore.findPublicKey("mallory"))
                .process(PLAIN, signature));
    }
}
