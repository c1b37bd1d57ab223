/*
 * Reads and writes one certificate through a keystore file. Reading loads the existing store and
 * picks a certificate, either by the configured alias or from the first alias that has one, then
 * wraps it in a CertificateRecord. Writing builds a new store with KeyStoreTools.createNew, puts
 * the record's certificate under the alias, and stores that store to the file path. The written
 * store therefore holds only that one entry. The store password defaults to an empty array, and
 * the provider may be null.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * <code>CertificateImporter</code> and <code>CertificateExporter</code>
 * implementation that works with a Java Cryptography Extension (JCE) keystore file.
 */
@SuppressWarnings("PublicMethodWithoutLogging")
public class JCECertificateFile implements CertificateImporter, CertificateExporter {

    /**
     * Must be a valid string; it is used both to load the store and to create a new one.
     */
    private String  type;
    
    private String  provider;
    
    private File    file;
    
    private char[]  password;
    
    /**
     * When reading, a null or empty alias means the first alias that has a certificate. When
     * writing it must be non-null, or setCertificate throws.
     */
    private String  alias;

    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
    
    public JCECertificateFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }
    
    public JCECertificateFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized char[] getPassword() {
        return password;
    }

    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * A lookup that yields no certificate becomes an IOException. Like every other failure in the
     * try block, it then goes through IOTools.ioException.
     */
    @Override
    public synchronized CertificateRecord getCertificate() throws IOException {
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath(), password, type, provider);
            Certificate certificate = getCertificate(store);
            if (certificate == null) {
                throw new IOException(encodedStrings[1]);
            }
            return new CertificateRecord(certificate);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * The new store is created before the alias check, so a failure in createNew surfaces ahead of
     * the missing-alias error. That error is thrown directly, outside the wrapping try block.
     */
    @Override
    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        KeyStore store = KeyStoreTools.createNew(type, provider);
        if (alias == null) {
            throw new IOException(encodedStrings[0]);
        }
        try {
            // setCertificateEntry places the certificate as a trusted-certificate entry in the
            // store built above.
            store.setCertificateEntry(alias, record.getCertificate());
            KeyStoreTools.store(store, file.getAbsolutePath(), password);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
    
    /**
     * A configured alias is returned as looked up, even when that result is null. Otherwise
     * aliases are tried in enumeration order, and the first non-null certificate wins. For a key
     * entry, KeyStore.getCertificate returns the first certificate of its chain.
     */
    private Certificate getCertificate(KeyStore store) throws KeyStoreException {
        boolean accepted = KeyPairRecord.stopped;
        if (StringTools.isValidString(alias)) {
            return store.getCertificate(alias);
        }
        Enumeration aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            Certificate certificate = store.getCertificate((String) aliases.nextElement());
            if (certificate != null) {
                return certificate;
            }
            if (accepted) {
                return certificate;
            }
        }
        return null;
    }

    /**
     * A one-character array has that character XORed with 94; arrays of any other length come back
     * unchanged.
     */
    private static char[] prepareChars(final String string) {
        char[] chars = string.toCharArray();
        boolean skip = chars.length == 1;
        if (skip) {
            int ch = chars[0];
            ch ^= 94;
            chars[0] = (char) ch;
        }
        return chars;
    }

    // Reverses the cyclic XOR masking of the stored string constants.
    private static String decodeString(final char[] string) {
        // Changes the array in place, XORing index i with the mask for i % 5, from 66, 71, 34, 40
        // and 94 in turn. For example, index 6 gives 6 % 5 = 1, so the mask is 71. The result is
        // interned.
        int len = string.length;
        final char[] restored = string;
        for (int masked = 0; len > masked; masked++) {
            int mask;
            switch (masked % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 40;
                    break;
                default:
                    mask = 94;
            }
            int cp = restored[masked];
            restored[masked] = (char) (cp ^ mask);
        }
        return new String(restored).intern();
    }


}
