package com.elrorio.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Creates, reads and writes key stores.
 */
public final class KeyStoreTools {

    private KeyStoreTools() {
    }

    /** A new empty key store of the default type. */
    public static KeyStore createNew() throws KeyStoreException {
        try {
            // Null type and provider select the default type from any provider.
            return create(null, null);
        } catch (KeyStoreException e) {
            // KeyStoreException is a GeneralSecurityException, so it is caught first and rethrown
            // as is rather than wrapped again.
            throw e;
        } catch (GeneralSecurityException | IOException e) {
            throw new KeyStoreException(e);
        }
    }

    /**
     * A new empty key store.
     * @param type the key store type; the default one when null or empty
     * @param provider the provider's name; any when null or empty
     */
    public static KeyStore createNew(String type, String provider) throws IOException {
        try {
            return create(type, provider);
        } catch (GeneralSecurityException e) {
            // Security errors are turned into an IOException to fit this method's throws clause.
            throw IOTools.ioException(e);
        }
    }

    /** Reads a key store of the default type from the file. */
    public static KeyStore load(String fileName, char[] password) throws IOException, GeneralSecurityException {
        return load(fileName, password, null, null);
    }

    /**
     * Reads a key store from the file.
     * @param type the key store type; the default one when null or empty
     * @param provider the provider's name; any when null or empty
     */
    public static KeyStore load(String fileName, char[] password, String type, String provider)
            throws IOException, GeneralSecurityException {
        // The instance is made before the file is opened, so an unknown type or provider fails
        // without touching the file.
        KeyStore store = getInstance(type, provider);
        InputStream in = new FileInputStream(fileName);
        try {
            store.load(in, password);
        } finally {
            // The stream is closed even when loading fails, for instance on a wrong password.
            IOTools.close(in);
        }
        return store;
    }

    /** Writes the key store to the file. */
    public static void store(KeyStore store, String fileName, char[] password)
            throws IOException, GeneralSecurityException {
        // Opening the file empties it before the key store is written.
        OutputStream out = new FileOutputStream(fileName);
        try {
            store.store(out, password);
        } finally {
            out.close();
        }
    }

    private static KeyStore create(String type, String provider) throws GeneralSecurityException, IOException {
        KeyStore store = getInstance(type, provider);
        // Loading from a null stream is what makes the store usable as a new, empty one; without a
        // load its methods throw KeyStoreException.
        store.load(null, null);
        return store;
    }

    private static KeyStore getInstance(String type, String provider) throws GeneralSecurityException {
        // A null or empty type falls back to KeyStore.getDefaultType().
        String t = StringTools.isValidString(type) ? type : KeyStore.getDefaultType();
        return StringTools.isValidString(provider) ? KeyStore.getInstance(t, provider) : KeyStore.getInstance(t);
    }
}
