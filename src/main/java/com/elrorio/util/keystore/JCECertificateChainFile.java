/*
 * Reads a certificate chain from a keystore file on every call. KeyStoreTools loads the store from
 * the file's absolute path with the password, type and optional provider. Then either the
 * configured alias or the first key entry is picked and its chain returned. Settings live in
 * fields guarded by the instance lock, and the store password starts as an empty array.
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
 * <code>CertificateChainImporter</code>
 * implementation that works with a Java Cryptography Extension keystore file.
 */
@SuppressWarnings({"PublicMethodWithoutLogging", "NonPrivateFieldAccessedInSynchronizedContext"})
public class JCECertificateChainFile implements CertificateChainImporter {

    // Must be a valid string, as setType asserts; it is passed to KeyStoreTools.load as the store
    // type.
    private String  type;
    
    // May be null, which is what the three-argument constructor passes.
    private String  provider;
    
    private File    file;
    
    private char[]  password;
    
    // May be null or empty; getAlias then picks the first key entry in the store.
    private String  alias;

    public JCECertificateChainFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }
    
    public JCECertificateChainFile(String type, File file, String alias) {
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

    // The store is reloaded from the file on every call. Any failure in loading or in resolving
    // the alias is rethrown through IOTools.ioException.
    @Override
    public synchronized Certificate[] getCertificateChain() throws IOException {
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath(), password, type, provider);
            String alias = getAlias(store);
            return store.getCertificateChain(alias);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
    
    // Returns the configured alias whenever it is a valid string, without checking that it exists.
    // Otherwise it walks the store's aliases in enumeration order and returns the first key entry,
    // skipping certificate-only entries. It returns null when none is found.
    private String getAlias(KeyStore store) throws KeyStoreException {
        boolean quality = KeyPairRecord.stopped;
        if (StringTools.isValidString(alias)) {
            return alias;
        }
        Enumeration aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String alias = (String) aliases.nextElement();
            if (store.isKeyEntry(alias)) {
                return alias;
            }
            if (quality) {
                return null;
            }
        }
        return null;
    }

}
