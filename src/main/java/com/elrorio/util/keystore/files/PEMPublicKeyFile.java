/*
 * Saves a public key as a Base64 text block and reads it back into a PublicKey through a
 * KeyFactory for the configured algorithm. write puts keyTags[4], the Base64 of
 * value.getEncoded(), and keyTags[5] on separate lines. read scans for a line containing
 * keyTags[7], collects trimmed lines until one containing keyTags[8], decodes them and wraps the
 * bytes in an X509EncodedKeySpec for generateKey. The RSA and DSA helpers only choose the
 * algorithm from keyTags and leave the provider optional.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PEMPublicKeyFile implements DataSourceFile<PublicKey> {

    //Constants
    private static final String[] keyTags = new String[] {
            decode(toCharBuffer("")),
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
    private final String algorithm;
    private final String provider;

    //Statics
    public static PEMPublicKeyFile RSA(DataSource source, String provider) {
        return new PEMPublicKeyFile(source, keyTags[9], provider);
    }

    public static PEMPublicKeyFile RSA(DataSource source) {
        return RSA(source, null);
    }

    public static PEMPublicKeyFile DSA(DataSource source, String provider) {
        return new PEMPublicKeyFile(source, keyTags[3], provider);
    }

    public static PEMPublicKeyFile DSA(DataSource source) {
        return DSA(source, null);
    }

    //Constructors
    public PEMPublicKeyFile(DataSource source, String algorithm, String provider) {
        super();

        Assert.notNull(source);
        this.source = source;

        // Only null is rejected; any other algorithm name is checked only when
        // KeyFactory.getInstance runs during read.
        Assert.notNull(algorithm);
        this.algorithm = algorithm;

        this.provider = provider;
    }

    @Override
    public boolean isAvailable() {
        return source.isAvailable();
    }

    @Override
    public void write(PublicKey value) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));

        // Unlike read, this block has no catch, so an exception from the writer or encoder reaches
        // the caller unchanged once the writer is closed.
        try {
            out.write(keyTags[4]);
            out.newLine();

            out.write(Base64Format.formatData(value.getEncoded()));
            out.newLine();

            out.write(keyTags[5]);
            out.newLine();
        } finally {
            IOTools.close(out);
        }
    }

    @Override
    public PublicKey read() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(source.getInputStream()));

        try {
            String line;

            while ((line = in.readLine()) != null) {
                // Because indexOf is used, the start marker may sit anywhere in a line, and only
                // the first block found is decoded; later blocks are ignored.
                if (line.indexOf(keyTags[7]) != -1) {
                    StringBuffer b = new StringBuffer();
                    while ((line = in.readLine()) != null) {
                        // If no end marker appears, every remaining line up to the end of the
                        // stream joins the body.
                        if (line.indexOf(keyTags[8]) != -1) {
                            break;
                        }
                        // Trimming drops leading and trailing whitespace, so lines such as "  AB "
                        // and "CD" join to "ABCD" before decoding.
                        b.append(line.trim());
                    }

                    byte[] buf = Base64Format.parseData(b.toString());

                    return generateKey(new X509EncodedKeySpec(buf));
                }
            }
            // Reached only when no line holds the start marker, which includes an empty stream;
            // the catch below converts it.
            throw new Exception(keyTags[6]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
    }

    public DataSourceFile<PublicKey> copy(DataSource source) {
        return new PEMPublicKeyFile(source, algorithm, provider);
    }

    private PublicKey generateKey(KeySpec keySpec) throws Exception {
        KeyFactory factory;
        // This is the same provider rule as in the other handlers: a null provider, or one
        // StringTools.isValidString rejects, falls back to the default lookup.
        if (StringTools.isValidString(provider)) {
            factory = KeyFactory.getInstance(algorithm, provider);
        } else {
            factory = KeyFactory.getInstance(algorithm);
        }
        return factory.generatePublic(keySpec);
    }

    /**
     * @return String representation of this object.
     */
    @Override
    public String toString() {
        return keyTags[0] + source +
                keyTags[2] + algorithm + '\'' +
                keyTags[1] + provider + '\'' +
                '}';
    }

    private static char[] toCharBuffer(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 91);
        }

        return chars;
    }

    private static String decode(char[] chars) {
        final int length = chars.length;
        final char[] xorChars = chars;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 89; break;
                case 1: key = 12; break;
                case 2: key = 92; break;
                case 3: key = 41; break;
                default: key = 91; break;
            }
            xorChars[i] = (char) (xorChars[i] ^ key);
        }

        return new String(xorChars).intern();
    }
}
