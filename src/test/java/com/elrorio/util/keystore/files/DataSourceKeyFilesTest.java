/*
 * Tests the key and certificate file classes that read and write through an in-memory
 * MemorySource. roundTrip writes a value and reads it back through the same file object, and each
 * test compares the result with what went in. The PEM test writes its blocks by hand, so only
 * reading is tested there. The JCE tests check that the PKCS12 store opens only with the right
 * password and alias and that toString leaves the password out. The last test stores a certificate
 * without its final 20 bytes and expects the read to fail.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.keystore.TestKeys;
import com.elrorio.util.serialization.DataSourceFile;
import com.elrorio.util.serialization.MemorySource;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

class DataSourceKeyFilesTest {

    private static <T> T roundTrip(DataSourceFile<T> file, T value) throws IOException {
        file.write(value);
        return file.read();
    }

    @Test
    void rawFilesGiveBackTheStoredCertificatesAndKey() throws Exception {
        KeyPair root = TestKeys.rsa();
        KeyPair leaf = TestKeys.rsa();
        X509Certificate rootCertificate = TestKeys.selfSigned("root", root);
        X509Certificate leafCertificate = TestKeys.certificate("leaf", leaf, root, "root");
        // Leaf first, then root: the order the chain is written in and expected back.
        Certificate[] chain = {leafCertificate, rootCertificate};

        assertArrayEquals(chain, roundTrip(new RawCertificateChainFile(new MemorySource(), "X.509", null), chain));
        assertEquals(leafCertificate, roundTrip(new RawCertificateFile(new MemorySource(), "X.509"), leafCertificate));
        assertEquals(leaf.getPublic(), roundTrip(new RawPublicKeyFile(new MemorySource(), "RSA", null), leaf.getPublic()));
    }

    @Test
    void pemChainFileReadsTheChainOfItsPemBlocks() throws Exception {
        KeyPair root = TestKeys.rsa();
        X509Certificate[] chain = {TestKeys.certificate("leaf", TestKeys.rsa(), root, "root"), TestKeys.selfSigned("root", root)};
        MemorySource memory = new MemorySource();
        OutputStream out = memory.getOutputStream();
        for (X509Certificate certificate : chain) {
            // The MIME Base64 encoder breaks lines at 76 characters, so the reader has to accept
            // line breaks inside a block.
            out.write(("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
        }
        out.close();

        assertArrayEquals(chain, new PEMCertificateChainFile(memory, "X.509").read());
    }

    @Test
    void jceCertificateFileGivesBackTheCertificateOnlyWithItsPassword() throws Exception {
        KeyPair pair = TestKeys.rsa();
        X509Certificate certificate = TestKeys.selfSigned("a", pair);
        MemorySource memory = new MemorySource();

        // The same MemorySource is reused, so the reads with a wrong password or a missing alias
        // see the store just written.
        assertEquals(certificate, roundTrip(new JCECertificateFile(memory, "secret", "a", "PKCS12"), certificate));
        assertThrows(IOException.class, () -> new JCECertificateFile(memory, "wrong", "a", "PKCS12").read());
        assertThrows(IOException.class, () -> new JCECertificateFile(memory, "secret", "b", "PKCS12").read());
    }

    @Test
    void jceCertificateFileShowsItsTypeButNotItsPassword() {
        String text = new JCECertificateFile(new MemorySource(), "keystore-pass", "a", "PKCS12").toString();

        assertTrue(text.contains("PKCS12"));
        assertFalse(text.contains("keystore-pass"));
    }

    @Test
    void aCorruptedCertificateFileIsRefused() throws Exception {
        MemorySource memory = new MemorySource();
        RawCertificateFile file = new RawCertificateFile(memory, "X.509");
        file.write(TestKeys.selfSigned("a", TestKeys.rsa()));
        byte[] stored = memory.getInputStream().readAllBytes();
        OutputStream out = memory.getOutputStream();
        // Writing back all but the last 20 of the stored bytes leaves a truncated certificate,
        // which reading must refuse with IOException.
        out.write(stored, 0, stored.length - 20);
        out.close();

        assertThrows(IOException.class, file::read);
    }
}
