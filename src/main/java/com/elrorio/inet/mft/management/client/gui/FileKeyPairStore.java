/*
 * Loads a key pair from a file and leaves the parsing to a KeyPairLoader. getKeyPair reads the
 * whole file into memory and passes the bytes and the password to the codec. It wraps the result
 * in a KeyPairRecord. The export side does not write: setKeyPair always throws an IOException with
 * a fixed message. Codec, file and password are held in fields set through setters that reject
 * null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.hostkeys.KeyPairLoader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileKeyPairStore implements KeyPairImporter, KeyPairExporter {

    protected KeyPairLoader codec;
    protected File file;
    /**
     * The caller's array is stored by reference, so later changes to that array are seen by
     * getKeyPair.
     */
    protected char[] password;
    private static final String errorMessage = FileKeyPairStore.decodeString(
        FileKeyPairStore.decodeChars("")
    );

    public FileKeyPairStore(KeyPairLoader codec, File file, char[] password) {
        setCodec(codec);
        setFile(file);
        setPassword(password);
    }

    public FileKeyPairStore(KeyPairLoader codec, File file) {
        // Uses an empty password array.
        this(codec, file, new char[0]);
    }

    public synchronized KeyPairLoader getCodec() {
        return codec;
    }

    public synchronized void setCodec(KeyPairLoader codec) {
        Assert.notNull(codec);

        this.codec = codec;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);

        this.file = file;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        Assert.notNull(password);

        this.password = password;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {
            // The buffer is sized to the file length at this moment, cast to int, and IOTools.read
            // fills it from the stream.
            byte[] buffer = new byte[(int) file.length()];
            IOTools.read(buffer, stream);
            // The password array is copied into a String, because the codec's load method is
            // called with a String.
            return new KeyPairRecord(codec.load(buffer, new String(password)));
        } finally {
            // Runs whether load succeeds or throws, so the stream is closed on every path out of
            // the try block.
            IOTools.close(stream);
        }
    }

    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        // Always throws, whatever record is passed in.
        throw new IOException(errorMessage);
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            // Only a one-character input is XORed here, with 0x74.
            chars[0] ^= 0x74;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            // Five-position repeating key: index 2 uses 116 and index 5 uses 98.
            array[i] ^= (i % 5 == 0) ? 98 : (i % 5 == 1) ? 16 : (i % 5 == 2) ? 116 : (i % 5 == 3) ? 113 : 116;
        }

        return new String(array).intern();
    }

}
