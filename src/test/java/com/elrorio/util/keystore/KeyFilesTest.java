/*
 * Round-trips keys and certificates through the single-file formats: PKCS8 private keys, X.509
 * public keys, raw DER certificates and PKCS7 certificate chains. Each test writes through one
 * instance and reads through the same or a new instance. The last test hands each reader a file
 * written in another format and expects IOException. The provider set up before all tests is added
 * to the JVM-wide Security list and removed again after all tests.
 */
package com.elrorio.util.keystore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class KeyFilesTest {

    @TempDir
    File dir;

    // The X.509 files name their certificate type and key algorithms with hidden
    // (empty) strings (PEMCertificateFile's, PEMCertificateChainFile's, PEMPublicKeyFile's): the test
    // lends the JDK's X.509 certificates and RSA keys under that name.
    @BeforeAll
    static void lend() {
        // Provider's constructors are protected, so an empty anonymous subclass is used to create
        // one.
        Provider unnamed = new Provider("", "1.0", "X.509 and RSA under the empty name") {
        };
        // Each entry copies the implementation class name that the JDK provider lists for its
        // service, so lookups served by this provider build the JDK's own factories.
        unnamed.put("CertificateFactory.", Security.getProvider("SUN").get("CertificateFactory.X.509"));
        unnamed.put("KeyFactory.", Security.getProvider("SunRsaSign").get("KeyFactory.RSA"));
        // addProvider puts the provider last in preference order, so the standard names keep
        // resolving to the JDK providers.
        Security.addProvider(unnamed);
    }

    @AfterAll
    static void giveBack() {
        // The provider list is shared by the whole JVM, so the provider is removed to leave other
        // test classes unaffected.
        Security.removeProvider("");
    }

    @Test
    void pkcs8FileGivesBackTheStoredKeyPairWithItsPublicKeyWorkedOut() throws Exception {
        // Both an RSA and a DSA pair go through the same code, so the format is checked for more
        // than one key algorithm.
        KeyPair[] pairs = {TestKeys.rsa(), TestKeys.dsa()};
        for (int i = 0; i < pairs.length; i++) {
            // Each pair gets its own file, so the second write cannot read back what the first one
            // left.
            PKCS8KeyPairFile file = new PKCS8KeyPairFile(new File(dir, "key" + i));
            file.setKeyPair(new KeyPairRecord(pairs[i]));

            KeyPairRecord read = file.getKeyPair();
            assertEquals(pairs[i].getPrivate(), read.getPrivate());
            assertEquals(pairs[i].getPublic(), read.getPublic());
        }
    }

    @Test
    void publicKeyAndCertificateFilesGiveBackWhatWasStored() throws Exception {
        KeyPair pair = TestKeys.rsa();
        X509PublicKeyFile keyFile = new X509PublicKeyFile(new File(dir, "key.der"));
        keyFile.setPublicKey(new PublicKeyRecord(pair.getPublic()));
        assertEquals(pair.getPublic(), keyFile.getPublicKey().getKey());

        X509Certificate certificate = TestKeys.selfSigned("a", pair);
        RawCertificateFile certificateFile = new RawCertificateFile(new File(dir, "cert.der"));
        certificateFile.setCertificate(new CertificateRecord(certificate));
        assertEquals(certificate, certificateFile.getCertificate().getCertificate());
        // A file holding one certificate also answers as a chain of exactly that one certificate.
        assertArrayEquals(new Object[]{certificate}, certificateFile.getCertificateChain());
    }

    @Test
    void pkcs7ChainFileGivesTheChainInItsOrder() throws Exception {
        KeyPair root = TestKeys.rsa();
        KeyPair leaf = TestKeys.rsa();
        // The leaf comes first and is signed by the root's key; the root signs itself, which gives
        // an ordered two-certificate chain.
        X509Certificate[] chain = {TestKeys.certificate("leaf", leaf, root, "root"), TestKeys.selfSigned("root", root)};
        File file = new File(dir, "chain.p7b");
        // The chain file is encoded by the JDK's own CertPath PKCS7 encoding rather than by the
        // class under test, so the reader is checked against a standard encoding.
        Files.write(file.toPath(), CertificateFactory.getInstance("X.509")
                .generateCertPath(Arrays.asList(chain)).getEncoded("PKCS7"));

        // The chain comes back in the order it was written, leaf first.
        assertArrayEquals(chain, new PKCS7CertifcateChainFile(file).getCertificateChain());
    }

    @Test
    void keyFilesRefuseAFileOfAnotherFormat() throws Exception {
        KeyPair pair = TestKeys.rsa();
        File publicKey = new File(dir, "key.der");
        new X509PublicKeyFile(publicKey).setPublicKey(new PublicKeyRecord(pair.getPublic()));
        File privateKey = new File(dir, "key.pem");
        new PKCS8KeyPairFile(privateKey).setKeyPair(new KeyPairRecord(pair));
        File certificate = new File(dir, "cert.der");
        // Three files are written, each in a different format, so that each reader can be handed a
        // file of another kind.
        new RawCertificateFile(certificate).setCertificate(new CertificateRecord(TestKeys.selfSigned("a", pair)));

        // Each reader given another format's file throws IOException rather than returning a
        // wrongly parsed key or certificate.
        assertThrows(IOException.class, () -> new PKCS8KeyPairFile(publicKey).getKeyPair());
        assertThrows(IOException.class, () -> new X509PublicKeyFile(privateKey).getPublicKey());
        assertThrows(IOException.class, () -> new RawCertificateFile(publicKey).getCertificate());
        assertThrows(IOException.class, () -> new PKCS7CertifcateChainFile(certificate).getCertificateChain());
    }
}
