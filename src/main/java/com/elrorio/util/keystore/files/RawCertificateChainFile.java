/*
 * Stores and loads a chain of certificates through a DataSource. write puts each certificate's
 * encoded bytes onto one output stream, one after another. read parses every certificate in the
 * input stream with a CertificateFactory chosen from the stored type and the optional provider.
 * The source, type and provider are fixed at construction, and copy reuses the type and provider
 * with a new source. Each call opens its own stream and closes it in a finally block, so reads and
 * writes need no order between them.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class RawCertificateChainFile implements DataSourceFile<Certificate[]> {

    private final DataSource source;
    private final String certificateType;
    private final String provider;

    /**
     * Uses the certificate type held in texts[0]. If StringTools.isValidString rejects the
     * provider, read looks up the factory without a provider argument.
     */
    public static RawCertificateChainFile X509(DataSource source, String provider) {
        return new RawCertificateChainFile(source, texts[0], provider);
    }

    public static RawCertificateChainFile X509(DataSource source) {
        return X509(source, null);
    }

    /**
     * The source must be non-null and the type must pass Assert.isValidString. The provider is
     * stored unchecked and only consulted in read.
     */
    public RawCertificateChainFile(DataSource source, String certificateType, String provider) {
        Assert.notNull(source);
        this.source = source;
        Assert.isValidString(certificateType);
        this.certificateType = certificateType;
        this.provider = provider;
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    public void write(Certificate[] value) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            // No separator or count is written, so the bytes are the encodings back to back and
            // read depends on the factory to split them. A null array throws inside the try, is
            // passed to IOTools.ioException, and the result is thrown. The output is closed either
            // way.
            for (Certificate certificate : value) {
                out.write(certificate.getEncoded());
            }
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(out);
        }
    }

    public Certificate[] read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            // The factory is looked up on every read rather than at construction. An unknown type
            // or missing provider only shows up here, and that exception goes through
            // IOTools.ioException.
            CertificateFactory factory = StringTools.isValidString(provider) ? 
                    CertificateFactory.getInstance(certificateType, provider) : CertificateFactory.getInstance(certificateType);
            Collection certificates = factory.generateCertificates(in);
            // Copies the untyped Collection into an array sized to it, in the collection's
            // iteration order.
            return (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }

    /**
     * The constructor checks the new source for null again.
     */
    public DataSourceFile<Certificate[]> copy(DataSource dataSource) {
        return new RawCertificateChainFile(dataSource, certificateType, provider);
    }

    @Override
    public String toString() {
        return texts[2] + source + texts[3] + certificateType + '\'' + texts[1] + provider + '\'' + '}';
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] texts = new String[] {
        unscramble(toKeyChars("")), unscramble(toKeyChars("")),
        unscramble(toKeyChars("")), unscramble(toKeyChars(""))
    };
}
