/*
 * Writes keys and certificates into PKCS12 and JKS keystore files through one instance and reads
 * them back through fresh instances, so what is checked is what reached the file. Reading needs
 * the same store password, and for key pairs also the key password. A wrong password makes the
 * read throw IOException. The store file written by the key pair class is also read by the
 * certificate chain class.
 */
package com.elrorio.util.keystore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import static org.junit.jupiter.api.Assertions.*;

class JceKeystoreFilesTest {

    @TempDir
    File dir;

    @Test
    void keyPairFileGivesBackTheKeyPairAndChainOnlyWithItsPasswords() throws Exception {
        KeyPair pair = TestKeys.rsa();
        Certificate[] chain = {TestKeys.selfSigned("me", pair)};
        File store = new File(dir, "keys.p12");
        // The alias is given only when writing; the readers below pass null and still find the
        // entry stored under it.
        JCEKeyPairFile file = new JCEKeyPairFile("PKCS12", store, "me");
        file.setPassword("store".toCharArray());
        // The private key entry has its own password, set here to the same value as the store
        // password.
        file.setKeyPassword("store".toCharArray());
        // The chain is set on the file and is also carried by the key pair record.
        file.setCertificateChain(chain);
        file.setKeyPair(new KeyPairRecord(pair, chain));

        // A separate instance, so nothing cached in the writer can make the check pass.
        JCEKeyPairFile reader = new JCEKeyPairFile("PKCS12", store, null);
        reader.setPassword("store".toCharArray());
        reader.setKeyPassword("store".toCharArray());
        KeyPairRecord read = reader.getKeyPair();
        assertEquals(pair.getPrivate(), read.getPrivate());
        assertEquals(pair.getPublic(), read.getPublic());
        assertArrayEquals(chain, reader.getCertificateChain());

        // A different class reads the same store file and gets the same chain with only the store
        // password.
        JCECertificateChainFile chainFile = new JCECertificateChainFile("PKCS12", store, null);
        chainFile.setPassword("store".toCharArray());
        assertArrayEquals(chain, chainFile.getCertificateChain());

        reader.setPassword("wrong".toCharArray());
        // A wrong store password surfaces as IOException, not as a security exception.
        assertThrows(IOException.class, reader::getKeyPair);
    }

    @Test
    void certificateFileGivesBackTheStoredCertificate() throws Exception {
        X509Certificate certificate = TestKeys.selfSigned("a", TestKeys.rsa());
        File store = new File(dir, "cert.jks");
        JCECertificateFile file = new JCECertificateFile("JKS", store, "a");
        file.setPassword("store".toCharArray());
        file.setCertificate(new CertificateRecord(certificate));

        JCECertificateFile reader = new JCECertificateFile("JKS", store, null);
        reader.setPassword("store".toCharArray());
        assertEquals(certificate, reader.getCertificate().getCertificate());
    }
}
