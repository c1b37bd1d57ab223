package com.elrorio.inet.mft.management.client.gui.keystore;

import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Makes the certificate of a new key pair.
 */
public interface CertificateIssuer {

    /**
     * Any failure is thrown as is, so callers must handle a plain Exception.
     */
    Certificate generate(KeyPair keyPair) throws Exception;
}
