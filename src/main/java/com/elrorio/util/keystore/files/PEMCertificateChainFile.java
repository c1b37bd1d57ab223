/*
 * Writes an array of certificates as consecutive text blocks and parses them back into an array
 * through a CertificateFactory. Each block in write is chainTags[1], then the Base64 text that
 * Base64Format.formatData makes from the certificate's encoded bytes, then chainTags[0], each
 * followed by a line break. read hands the whole stream to generateCertificates, so parsing is
 * left to the factory for the configured type and optional provider. Failures in both directions
 * go through IOTools.ioException after the stream is closed.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class PEMCertificateChainFile implements DataSourceFile<Certificate[]> {

    //Constants
    private static final String[] chainTags = new String[] {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    //Members
    private final DataSource source;
    private final String certificateType;
    private final String provider;

    //Statics
    public static PEMCertificateChainFile X509(DataSource source, String provider) {
        return new PEMCertificateChainFile(source, chainTags[5], provider);
    }

    public static PEMCertificateChainFile X509(DataSource source) {
        return X509(source, null);
    }

    //Constructors
    public PEMCertificateChainFile(DataSource source, String certificateType, String provider) {
        super();

        Assert.notNull(source);
        this.source = source;

        // Checked here because read passes the type straight to CertificateFactory.getInstance.
        Assert.isValidString(certificateType);
        this.certificateType = certificateType;

        this.provider = provider;
    }

    public PEMCertificateChainFile(DataSource source, String certificateType) {
        this(source, certificateType, null);
    }

    @Override
    public boolean isAvailable() {
        return source.isAvailable();
    }

    @Override
    public void write(Certificate[] value) throws IOException {
        // An OutputStreamWriter built without a charset uses the platform default encoding.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            // Certificates are written in array order; an empty array writes no blocks but still
            // opens and closes the stream.
            for (Certificate certificate : value) {
                out.write(chainTags[1]);
                out.newLine();

                // getEncoded can throw a CertificateEncodingException, which the catch below
                // converts.
                out.write(Base64Format.formatData(certificate.getEncoded()));
                out.newLine();

                out.write(chainTags[0]);
                out.newLine();
            }
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            // Nothing flushes the writer before this point, so any text still held in its buffer
            // depends on this close.
            IOTools.close(out);
        }
    }

    @Override
    public Certificate[] read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            CertificateFactory certificateFactory;
            if (StringTools.isValidString(provider)) {
                certificateFactory = CertificateFactory.getInstance(certificateType, provider);
            } else {
                certificateFactory = CertificateFactory.getInstance(certificateType);
            }

            // generateCertificates reads every certificate in the stream, and the returned array
            // keeps the collection's order.
            Collection chain = certificateFactory.generateCertificates(in);

            // Sizing the target array to chain.size() lets toArray fill and return that same
            // array.
            return (Certificate[]) chain.toArray(new Certificate[chain.size()]);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }

    @Override
    public DataSourceFile<Certificate[]> copy(DataSource source) {
        return new PEMCertificateChainFile(source, certificateType, provider);
    }

    /**
     * @return String representation of this object.
     */
    @Override
    public String toString() {
        return chainTags[3] + source +
                chainTags[2] + certificateType + '\'' +
                chainTags[4] + provider + '\'' +
                '}';
    }

    private static char[] toCharBuffer(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 125);
        }

        return chars;
    }

    private static String decode(char[] chars) {
        final int length = chars.length;
        final char[] xorChars = chars;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 38; break;
                case 1: key = 53; break;
                case 2: key = 81; break;
                case 3: key = 54; break;
                default: key = 125; break;
            }
            xorChars[i] = (char) (xorChars[i] ^ key);
        }

        return new String(xorChars).intern();
    }
}
