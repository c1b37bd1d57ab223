package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

/**
 * A certificate chain file in the PKCS#7 form of an X.509 certificate path.
 */
public class PKCS7CertifcateChainFile implements CertificateChainImporter {

    private final File file;

    public PKCS7CertifcateChainFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            List certificates = CertificateFactory.getInstance(PEMCertificateChainFile.markers[0]).generateCertPath(in, "PKCS7").getCertificates();
            return (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
    }
}
