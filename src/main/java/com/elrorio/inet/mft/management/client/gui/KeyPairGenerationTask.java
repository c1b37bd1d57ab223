/*
 * Long-running task that generates an asymmetric key pair for a given algorithm and key size from
 * a fixed security provider, then has a CertificateIssuer produce a certificate for that pair.
 * Results are stored in fields and stay null until execute has set them. runTask starts the task
 * and asserts success before returning itself, so callers can read the key pair and certificate
 * from the returned object.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateIssuer;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class KeyPairGenerationTask extends LongTask {

    private static final String title = decodeString(toCharBuffer(""));

    /**
     * Provider name passed to KeyPairGenerator.getInstance for every generation.
     */
    private static final String provider = decodeString(toCharBuffer(""));


    private final String algorithm;
    private final int keySize;
    private final CertificateIssuer certificateIssuer;

    /**
     * Set before the certificate is issued, so if the issuer fails the key pair can be present
     * while the certificate stays null.
     */
    private KeyPair keyPair;
    private Certificate certificate;


    public KeyPairGenerationTask(EventContext context, String algorithm, int keySize, CertificateIssuer certificateIssuer) {
        super(new StringResource(context, title).toString(), true);

        // The algorithm must be a valid string. keySize is not checked here, and an unsupported
        // size surfaces from initialize while the task executes.
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.keySize = keySize;
        Assert.notNull(certificateIssuer);
        this.certificateIssuer = certificateIssuer;
    }


    public KeyPair getKeyPair() {
        return keyPair;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * start runs the work and assertSuccess throws if it failed, so a normal return means both
     * results are set.
     */
    public KeyPairGenerationTask runTask() throws Throwable {
        start();
        assertSuccess();
        return this;
    }


    @Override
    protected void execute() throws Exception {
        // Order matters because the issuer needs the generated pair, and an exception from either
        // step propagates out of execute.
        keyPair = generateKeyPair();
        certificate = certificateIssuer.generate(keyPair);
    }

    private KeyPair generateKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
        // Throws NoSuchProviderException if the provider is not registered and
        // NoSuchAlgorithmException if it lacks the algorithm. Each generation uses a fresh
        // SecureRandom.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, provider);
        keyPairGenerator.initialize(keySize, new SecureRandom());
        return keyPairGenerator.generateKeyPair();
    }


    private static char[] toCharBuffer(String encoded) {
        char[] buffer = encoded.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 113;
        }
        return buffer;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(final char[] buffer) {
        for (int i = 0, I = buffer.length; i < I; ++i) {
            final char[] b = buffer;
            final int offset = i;
            b[offset] ^= i % 5 == 0 ? 58 : i % 5 == 1 ? 16 : i % 5 == 2 ? 107 : i % 5 == 3 ? 115 : 113;
        }
        return new String(buffer).intern();
    }


}
