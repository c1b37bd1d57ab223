/*
 * Supplies freshly generated 1024-bit RSA and DSA key pairs and X.509 version 1 certificates for
 * the keystore tests. A certificate is signed with an issuer pair, which may be the subject's own
 * pair, so the helpers build both self-signed certificates and two-level chains.
 */
package com.elrorio.util.keystore;

import org.bouncycastle.x509.X509V1CertificateGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/** Keys and self-signed certificates for the keystore tests. */
public final class TestKeys {

    public static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public static KeyPair dsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Puts the subject's public key under CN=name, names the issuer CN=issuerName, and signs with
     * the issuer's private key. Because the algorithm is SHA1withRSA, the issuer must be an RSA
     * pair; a DSA pair can be a subject but not an issuer.
     */
    public static X509Certificate certificate(String name, KeyPair subject, KeyPair issuer, String issuerName) throws Exception {
        X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
        // nanoTime gives certificates made within one run different serial numbers.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(new X500Principal("CN=" + issuerName));
        generator.setSubjectDN(new X500Principal("CN=" + name));
        // Validity starts one minute (60000 ms) before now and ends one hour (3600000 ms) after,
        // so the certificate is valid while the tests run.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        generator.setPublicKey(subject.getPublic());
        generator.setSignatureAlgorithm("SHA1withRSA");
        return generator.generate(issuer.getPrivate());
    }

    /**
     * The subject's pair and name also serve as the issuer's, which makes the certificate
     * self-signed.
     */
    public static X509Certificate selfSigned(String name, KeyPair pair) throws Exception {
        return certificate(name, pair, pair, name);
    }
}
