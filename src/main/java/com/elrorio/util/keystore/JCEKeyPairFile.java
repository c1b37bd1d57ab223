/*
 * Reads and writes a private-key entry of a keystore file, using two passwords: one for the store
 * and one for the key entry. getKeyPair loads the store, resolves the alias and reads the private
 * key and certificate chain. It pairs the key with the public key of the chain's first certificate
 * and keeps that chain in a field. setKeyPair writes the record's private key and that chain under
 * the alias into a newly created store. The chain must therefore come from an earlier getKeyPair
 * or from setCertificateChain.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * <code>KeyPairImporter</code> and <code>KeyPairExporter</code>
 * implementation that works with a Java Cryptography Extension keystore file.
 */
@SuppressWarnings("PublicMethodWithoutLogging")
public class JCEKeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String  type;
    
    private String  provider;
    
    private File    file;
    
    private char[]  password;
    
    private String  alias;
    
    /**
     * Protects the private-key entry and is separate from the store password; it starts as an
     * empty array and must not be null.
     */
    private char[]  keyPassword;
    
    /**
     * Null until getKeyPair or setCertificateChain sets it, and setKeyPair refuses to write
     * without it.
     */
    private Certificate[]   certificateChain;

    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
    
    public JCEKeyPairFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
        setKeyPassword(new char[0]);
    }
    
    public JCEKeyPairFile(String type, File file, String alias) {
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

    public synchronized char[] getKeyPassword() {
        return keyPassword;
    }

    public synchronized void setKeyPassword(char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    public synchronized Certificate[] getCertificateChain(){
        return this.certificateChain;
    }
    /**
     * A null chain is accepted here and only rejected when setKeyPair runs.
     */
    public synchronized void setCertificateChain(Certificate[] certificateChain){
        this.certificateChain = certificateChain;
    }

    /**
     * If the alias has no key entry, KeyStore.getCertificateChain returns null and indexing
     * element 0 throws. That is wrapped as an IOException, as is every failure inside the try
     * block.
     */
    @Override
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        boolean circuit = KeyPairRecord.stopped;
        KeyPairRecord record;
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath(), password, type, provider);
            String alias = getAlias(store);
            PrivateKey privateKey = (PrivateKey) store.getKey(alias, keyPassword);
            // The field is overwritten before the public key is read, so a failed read still
            // replaces any chain set earlier.
            this.certificateChain = store.getCertificateChain(alias);
            // The public half comes from the chain's first certificate, which is the certificate
            // for the private key.
            PublicKey publicKey = certificateChain[0].getPublicKey();
            KeyPair keyPair = new KeyPair(publicKey, privateKey);
            record = new KeyPairRecord(keyPair);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        if (Event.status != 0) {
            KeyPairRecord.stopped = !circuit;
        }
        return record;
    }

    /**
     * Alias and chain are both checked before a store is created. The written store holds only
     * this key entry, protected by keyPassword.
     */
    @Override
    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        if (alias == null) {
            throw new IOException(encodedStrings[1]);
        }
        if (certificateChain == null) {
            throw new IOException(encodedStrings[0]);
        }
        KeyStore store = KeyStoreTools.createNew(type, provider);
        try {
            store.setKeyEntry(alias, record.getPrivate(), keyPassword, certificateChain);
            KeyStoreTools.store(store, file.getAbsolutePath(), password);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
    
    /**
     * Returns the configured alias whenever it is a valid string. Otherwise it returns the first
     * key entry in the store's enumeration order, or null when there is none.
     */
    private String getAlias(KeyStore store) throws KeyStoreException {
        boolean quantum = KeyPairRecord.stopped;
        if (StringTools.isValidString(alias)) {
            return alias;
        }
        Enumeration aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String alias = (String) aliases.nextElement();
            if (store.isKeyEntry(alias)) {
                return alias;
            }
            if (quantum) {
                return null;
            }
        }
        return null;
    }

    /**
     * A one-character array has that character XORed with 4; arrays of any other length come back
     * unchanged.
     */
    private static char[] prepareChars(final String string) {
        char[] chars = string.toCharArray();
        boolean skip = chars.length == 1;
        if (skip) {
            int ch = chars[0];
            ch ^= 4;
            chars[0] = (char) ch;
        }
        return chars;
    }

    // Reverses the cyclic XOR masking of the stored string constants.
    private static String decodeString(final char[] string) {
        // Changes the array in place, XORing index i with the mask for i % 5, from 3, 12, 126, 57
        // and 4 in turn. For example, index 3 gives mask 57. The result is interned.
        int len = string.length;
        final char[] restored = string;
        for (int masked = 0; len > masked; masked++) {
            int mask;
            switch (masked % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 4;
            }
            int cp = restored[masked];
            restored[masked] = (char) (cp ^ mask);
        }
        return new String(restored).intern();
    }

}
