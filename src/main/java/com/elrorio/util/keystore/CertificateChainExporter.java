package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * A file or store that writes certificate chains.
 */
public interface CertificateChainExporter {

    void setCertificateChain(Certificate[] chain) throws IOException;

}
