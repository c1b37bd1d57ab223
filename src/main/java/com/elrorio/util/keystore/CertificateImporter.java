package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * A file or store that reads certificates.
 */
public interface CertificateImporter {

    CertificateRecord getCertificate() throws IOException;

}
