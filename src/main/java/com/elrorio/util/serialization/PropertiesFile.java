/*
 * Stores a Properties set in a DataSource in the standard properties text format, with the values
 * of chosen keys encrypted. write runs preprocess, which clones the set and replaces each listed
 * key's value with crypter.encrypt of it, then stores the clone. read loads the set, and
 * postprocess clones it and replaces listed values with crypter.decrypt. The keys come from a
 * FilterIterator over the original's keys with the Encryptable predicate. Encrypter or Decrypter
 * write only into the clone, so the caller's Properties object is not changed. Without a crypter,
 * values pass through as they are.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class PropertiesFile implements DataFile<Properties> {

    protected final DataSource source;

    /**
     * Key names are compared with each property key's toString(). A listed name that does not
     * occur in the set is ignored, because iteration covers only keys that are present.
     */
    protected final List<String> encryptedKeys;

    /**
     * May be null; then encryptedKeys has no effect in either direction.
     */
    protected final StringCrypter crypter;

    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public PropertiesFile(DataSource source, StringCrypter crypter, String... encryptedKeys) {
        Assert.notNull(source);
        this.source = source;
        this.encryptedKeys = CollectionTools.list(encryptedKeys);
        this.crypter = crypter;
    }

    public PropertiesFile(DataSource source) {
        // The null binds to the crypter and the varargs array is empty, so this file does no
        // encryption.
        this(source, null);
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    /**
     * The stream is closed in finally even when store throws. Properties.store writes the empty
     * comment as a "#" line followed by a timestamp line.
     */
    public void write(Properties properties) throws IOException {
        Properties preprocessed = preprocess(properties);
        OutputStream out = source.getOutputStream();
        try {
            preprocessed.store(out, "");
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Decryption runs before finally closes the stream. A crypter failure reaches the caller as
     * IOException through postprocess.
     */
    public Properties read() throws IOException {
        Properties result = new Properties();
        InputStream in = source.getInputStream();
        try {
            result.load(in);
            return postprocess(result);
        } finally {
            IOTools.close(in);
        }
    }

    @Override
    public String toString() {
        return messages[0] + source + messages[1] + encryptedKeys + "";
    }

    /**
     * Keys are read from the original while values are written into the clone, so the changes
     * never disturb the iteration. For example, with keys user and password and encryptedKeys
     * ["password"], only password's value in the clone becomes encrypt(value). Any exception is
     * wrapped in IOException.
     */
    protected Properties preprocess(Properties properties) throws IOException {
        if (crypter == null) return properties;
        try {
            Properties result = (Properties) properties.clone();
            Algorithms.forEach(
                    FilterIterator.adapt(properties.keySet().iterator(), new Encryptable(this)),
                    new Encrypter(this, result)
            );
            return result;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Mirror of preprocess: only listed keys' values are replaced in a clone, here with
     * crypter.decrypt, and failures become IOException.
     */
    protected Properties postprocess(Properties properties) throws IOException {
        if (crypter == null) return properties;
        try {
            Properties result = (Properties) properties.clone();
            Algorithms.forEach(
                    FilterIterator.adapt(properties.keySet().iterator(), new Encryptable(this)),
                    new Decrypter(this, result)
            );
            return result;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
    private static char[] toXorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with one of five fixed values picked by index
     * modulo 5, and returns the result as an interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:chars[i] ^= 51;
                    break;
                case 1:chars[i] ^= 7;
                    break;
                case 2:chars[i] ^= 1;
                    break;
                case 3:chars[i] ^= 43;
                    break;
                default:chars[i] ^= 28;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Accepts a key when its toString() appears in encryptedKeys. contains is a linear search over
     * the list.
     */
    private static class Encryptable extends UnaryPredicate<Object> {

        final PropertiesFile propertiesFile;

        private Encryptable(PropertiesFile propertiesFile) {
            super();
            this.propertiesFile = propertiesFile;
        }

        @Override
        public boolean evaluate(Object value) {
            return propertiesFile.encryptedKeys.contains(value.toString());
        }

    }

    /**
     * Reads the value from the clone, which still matches the original for this key, and
     * overwrites it with the encrypted text.
     */
    private static class Encrypter extends UnaryProcedure<Object> {

        private final Properties properties;

        final PropertiesFile propertiesFile;

        private Encrypter(PropertiesFile propertiesFile, Properties properties) {
            super();
            this.propertiesFile = propertiesFile;
            this.properties = properties;
        }

        @Override
        public void evaluate(Object value) {
            String key = value.toString();
            properties.setProperty(key, propertiesFile.crypter.encrypt(properties.getProperty(key)));
        }

    }

    /**
     * Overwrites a listed key's value in the clone with crypter.decrypt of the stored text.
     */
    private static class Decrypter extends UnaryProcedure<Object> {

        private final Properties properties;

        final PropertiesFile propertiesFile;

        private Decrypter(PropertiesFile propertiesFile, Properties properties) {
            super();
            this.propertiesFile = propertiesFile;
            this.properties = properties;
        }

        @Override
        public void evaluate(Object value) {
            String key = value.toString();
            properties.setProperty(key, propertiesFile.crypter.decrypt(properties.getProperty(key)));
        }

    }
}
