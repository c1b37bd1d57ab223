/*
 * Persists a CertificateMap through a DataSource, and CertificateMapAssembler decides the byte
 * layout for both read and write. Each read or write asks the source for a fresh stream and closes
 * it in a finally block, so the stream is released even when the assembler throws. The source is
 * the only instance state, which lets copy bind the same handler to another location.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CertificateMapFile implements DataSourceFile<CertificateMap> {

    //Members
    private final DataSource source;

    //Constructors
    public CertificateMapFile(DataSource source) {
        super();

        // A null source is rejected here, so every later method can use source without checks.
        Assert.notNull(source);
        this.source = source;
    }

    @Override
    public boolean isAvailable() {
        return source.isAvailable();
    }

    @Override
    public void write(CertificateMap value) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            CertificateMapAssembler.write(value, out);
        }
        finally {
            // Runs even when the assembler throws; that exception then propagates unchanged once
            // the stream is closed.
            IOTools.close(out);
        }
    }

    @Override
    public CertificateMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return CertificateMapAssembler.read(in);
        }
        finally {
            IOTools.close(in);
        }
    }

    @Override
    public DataSourceFile<CertificateMap> copy(DataSource source) {
        return new CertificateMapFile(source);
    }

    /**
     * @return String representation of this object.
     */
    @Override
    public String toString() {
        return mapTag + source + '}';
    }

    /**
     * Built once during class initialization through toCharBuffer and decode, before any toString
     * call can read it.
     */
    private static final String mapTag = decode(toCharBuffer(""));

    private static char[] toCharBuffer(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR; longer inputs pass through
            // untouched.
            chars[0] = (char) (chars[0] ^ 38);
        }

        return chars;
    }

    private static String decode(char[] chars) {
        final int length = chars.length;
        final char[] xorChars = chars;
        for (int i = 0; i < length; i++) {
            int key;
            // The key cycles every five positions, so index 5 reuses the index-0 key.
            switch (i % 5) {
                case 0: key = 113; break;
                case 1: key = 44; break;
                case 2: key = 24; break;
                case 3: key = 42; break;
                default: key = 38; break;
            }
            xorChars[i] = (char) (xorChars[i] ^ key);
        }

        return new String(xorChars).intern();
    }
}
