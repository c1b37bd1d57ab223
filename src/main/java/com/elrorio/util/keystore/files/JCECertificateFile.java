/*
 * Stores a single certificate inside a password-protected KeyStore held by a DataSource, and reads
 * it back by alias. The JKS and PKCS12 helpers only pick the keystore type from fieldTags and hand
 * everything else to the five-argument constructor, which validates the inputs once. write builds
 * a new keystore through KeyStoreTools.createNew, while read gets one from KeyStore.getInstance
 * and loads it from the stream. Both use the provider only when StringTools.isValidString accepts
 * it. Any failure inside read or write goes through IOTools.ioException after the stream is
 * closed.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class JCECertificateFile implements DataSourceFile<Certificate> {

    //Constants
    private static final String[] fieldTags = new String[] {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    //Members
    private final DataSource source;
    private final String keystorePassword;
    private final String alias;
    private final String keystoreType;
    /**
     * May be null; read and write then fall back to the default provider lookup.
     */
    private final String provider;

    //Statics
    public static JCECertificateFile JKS(DataSource source, String keystorePassword, String alias, String provider) {
        return new JCECertificateFile(source, keystorePassword, alias, fieldTags[8], provider);
    }

    public static JCECertificateFile JKS(DataSource source, String keystorePassword, String alias) {
        // A null provider selects the default-provider path in read.
        return JKS(source, keystorePassword, alias, null);
    }

    public static JCECertificateFile PKCS12(DataSource source, String keystorePassword, String alias, String provider) {
        return new JCECertificateFile(source, keystorePassword, alias, fieldTags[2], provider);
    }

    public static JCECertificateFile PKCS12(DataSource source, String keystorePassword, String alias) {
        return PKCS12(source, keystorePassword, alias, null);
    }

    //Constructors
    public JCECertificateFile(DataSource source,
                              String keystorePassword,
                              String alias,
                              String keystoreType,
                              String provider) {
        super();

        Assert.notNull(source);
        this.source = source;

        // Only null is refused, so an empty password is accepted and passed on as an empty char
        // array.
        Assert.notNull(keystorePassword);
        this.keystorePassword = keystorePassword;

        Assert.isValidString(alias);
        this.alias = alias;

        Assert.isValidString(keystoreType);
        this.keystoreType = keystoreType;

        this.provider = provider;
    }

    public JCECertificateFile(DataSource source,
                              String keystorePassword,
                              String alias,
                              String keystoreType) {
        this(source, keystorePassword, alias, keystoreType, null);
    }

    @Override
    public boolean isAvailable() {
        return source.isAvailable();
    }

    @Override
    public void write(Certificate value) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            KeyStore keyStore;

            keyStore = KeyStoreTools.createNew(keystoreType, provider);

            // The keystore then holds this certificate under alias, and store writes it protected
            // by keystorePassword.
            keyStore.setCertificateEntry(alias, value);

            keyStore.store(out, keystorePassword.toCharArray());
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(out);
        }
    }

    @Override
    public Certificate read() throws IOException {
        InputStream in = source.getInputStream();
        KeyStore keyStore;
        try {
            if (StringTools.isValidString(provider)) {
                keyStore = KeyStore.getInstance(keystoreType, provider);
            } else {
                keyStore = KeyStore.getInstance(keystoreType);
            }

            keyStore.load(in, keystorePassword.toCharArray());

            // getCertificate yields null both when alias is absent and when its entry carries no
            // certificate; either case becomes the exception below.
            Certificate result = keyStore.getCertificate(alias);
            if (result != null) {
                return result;
            } else {
                // This throw is caught by the catch below, so callers see it only through
                // IOTools.ioException.
                throw new Exception(fieldTags[0] + alias + fieldTags[1]);
            }
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }

    @Override
    public DataSourceFile<Certificate> copy(DataSource source) {
        // Keeps every setting, including the password, and changes only where the bytes are read
        // or written.
        return new JCECertificateFile(source, keystorePassword, alias, keystoreType, provider);
    }

    /**
     * @return String representation of this object.
     */
    @Override
    public String toString() {
        // The password never appears in this text because a fixed mask takes its place, while a
        // null provider shows as the text null.
        return fieldTags[7] + source +
                fieldTags[6] + "****" + '\'' +
                fieldTags[3] + alias + '\'' +
                fieldTags[4] + keystoreType + '\'' +
                fieldTags[5] + provider + '\'' +
                '}';
    }

    private static char[] toCharBuffer(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 97);
        }

        return chars;
    }

    private static String decode(char[] chars) {
        final int length = chars.length;
        final char[] xorChars = chars;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 5; break;
                case 1: key = 5; break;
                case 2: key = 111; break;
                case 3: key = 27; break;
                default: key = 97; break;
            }
            xorChars[i] = (char) (xorChars[i] ^ key);
        }

        return new String(xorChars).intern();
    }
}
