package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * A file or store that reads certificate chains.
 */
public interface CertificateChainImporter {

    Certificate[] getCertificateChain() throws IOException;

}
