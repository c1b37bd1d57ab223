/*
 * Reads and writes a single certificate as its raw encoded bytes, with no text framing. The
 * CertificateFactory type comes from PEMCertificateFile.markers[2], and any failure while parsing
 * or encoding is reported through IOTools.ioException. getCertificateChain wraps the one
 * certificate read from the file in a chain.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * A certificate file that holds the DER encoding of an X.509 certificate.
 */
public class RawCertificateFile implements CertificateImporter, CertificateExporter, CertificateChainImporter {

    private final File file;

    public RawCertificateFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized CertificateRecord getCertificate() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            // Bytes that do not parse as this certificate type raise a CertificateException, which
            // the catch below reports as an IOException.
            return new CertificateRecord(CertificateFactory.getInstance(PEMCertificateFile.markers[2]).generateCertificate(in));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
    }

    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        // FileOutputStream truncates an existing file, so the old certificate is gone once this
        // line runs, even if getEncoded then fails.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(record.getCertificate().getEncoded());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * @return a chain of the one certificate of this file.
     */
    public synchronized Certificate[] getCertificateChain() throws IOException {
        // The chain always has length one, and the file is read anew on each call.
        return new Certificate[]{getCertificate().getCertificate()};
    }
}
