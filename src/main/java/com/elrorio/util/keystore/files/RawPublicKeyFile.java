/*
 * Saves and loads a public key through a DataSource. write stores the key's getEncoded bytes. read
 * treats the whole input as an X509EncodedKeySpec and turns it into a PublicKey with a KeyFactory
 * for the stored algorithm and optional provider. The static factories fix the algorithm from
 * entries of texts, and copy keeps the algorithm and provider for a new source. write lets
 * exceptions from the stream propagate unchanged, while read sends any exception through
 * IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RawPublicKeyFile implements DataSourceFile<PublicKey> {

    private final DataSource source;
    private final String algorithm;
    private final String provider;

    /**
     * Uses the algorithm name stored in texts[1]. The DSA factories below use texts[0] instead.
     */
    public static RawPublicKeyFile RSA(DataSource source, String provider) {
        return new RawPublicKeyFile(source, texts[1], provider);
    }

    public static RawPublicKeyFile RSA(DataSource source) {
        return RSA(source, null);
    }

    public static RawPublicKeyFile DSA(DataSource source, String provider) {
        return new RawPublicKeyFile(source, texts[0], provider);
    }

    public static RawPublicKeyFile DSA(DataSource source) {
        return DSA(source, null);
    }

    /**
     * The algorithm is only checked for null here, unlike the type in the certificate file
     * classes. Any naming problem surfaces in KeyFactory.getInstance during read.
     */
    public RawPublicKeyFile(DataSource source, String algorithm, String provider) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(algorithm);
        this.algorithm = algorithm;
        this.provider = provider;
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    public void write(PublicKey value) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            // There is no catch block, so exceptions thrown by getEncoded or by the stream leave
            // this method as they are. The stream is still closed.
            out.write(value.getEncoded());
        }
        finally {
            IOTools.close(out);
        }
    }

    public PublicKey read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            // The buffer is sized from in.available() before anything is read. Its length is
            // therefore whatever the stream reports at that moment. It is then passed to
            // IOTools.read together with the stream.
            byte[] encoded = new byte[in.available()];
            IOTools.read(encoded, in);
            // X509EncodedKeySpec expects a SubjectPublicKeyInfo encoding. That is the form
            // getEncoded returns for keys whose getFormat is "X.509", and it lets a key saved by
            // write load back here.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
            return generateKey(keySpec);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }

    public DataSourceFile<PublicKey> copy(DataSource dataSource) {
        return new RawPublicKeyFile(dataSource, algorithm, provider);
    }

    /**
     * A new KeyFactory is obtained on every call. The provider is used only when
     * StringTools.isValidString accepts it, as in the certificate classes.
     */
    private PublicKey generateKey(KeySpec keySpec) throws Exception {
        KeyFactory keyFactory = StringTools.isValidString(provider) ? 
                KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(keySpec);
    }

    @Override
    public String toString() {
        return texts[4] + source + texts[3] + algorithm + '\'' + texts[2] + provider + '\'' + '}';
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

	public static int flag;

    private static final String[] texts = new String[] {
        unscramble(toKeyChars("")), unscramble(toKeyChars("")),
        unscramble(toKeyChars("")), unscramble(toKeyChars("")),
        unscramble(toKeyChars(""))
    };
}
