/*
 * Persists a KeyPairMap through a DataSource, and KeyPairMapAssembler handles the byte format for
 * both read and write. Every call opens a new stream from the source and closes it in a finally
 * block, so an assembler failure still frees the stream before it propagates unchanged. The source
 * is the only state, so copy just binds the same handler to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyPairMapFile implements DataSourceFile<KeyPairMap> {

    //Members
    private final DataSource source;

    //Constructors
    public KeyPairMapFile(DataSource source) {
        super();

        // Rejecting null here lets every other method use source unguarded.
        Assert.notNull(source);
        this.source = source;
    }

    @Override
    public boolean isAvailable() {
        return source.isAvailable();
    }

    @Override
    public void write(KeyPairMap value) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            KeyPairMapAssembler.write(value, out);
        }
        finally {
            IOTools.close(out);
        }
    }

    @Override
    public KeyPairMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            // The assembler consumes the stream as given; this class adds no framing of its own.
            return KeyPairMapAssembler.read(in);
        }
        finally {
            IOTools.close(in);
        }
    }

    @Override
    public DataSourceFile<KeyPairMap> copy(DataSource source) {
        return new KeyPairMapFile(source);
    }

    /**
     * @return String representation of this object.
     */
    @Override
    public String toString() {
        return keyPairTag + source + '}';
    }

    /**
     * Initialized once at class load from toCharBuffer and decode, and used only by toString.
     */
    private static final String keyPairTag = decode(toCharBuffer(""));

    private static char[] toCharBuffer(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character inputs receive this XOR before decode runs.
            chars[0] = (char) (chars[0] ^ 112);
        }

        return chars;
    }

    private static String decode(char[] chars) {
        final int length = chars.length;
        final char[] xorChars = chars;
        // Keys repeat with period five: index i uses the key chosen by i % 5.
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 80; break;
                case 1: key = 13; break;
                case 2: key = 91; break;
                case 3: key = 98; break;
                default: key = 112; break;
            }
            xorChars[i] = (char) (xorChars[i] ^ key);
        }

        return new String(xorChars).intern();
    }
}
