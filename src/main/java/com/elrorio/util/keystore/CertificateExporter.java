package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * A file or store that writes certificates.
 */
public interface CertificateExporter {

    void setCertificate(CertificateRecord record) throws IOException;

}
