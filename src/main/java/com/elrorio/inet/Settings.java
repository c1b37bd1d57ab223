/*
 * Decodes a text key file into a KeyPair. parseKeyFile reads labelled lines in a fixed order:
 * type, algorithm, cipher, a line count with that many body lines, a second count with that many
 * data lines, and a final field. It base64-decodes the two blocks and packs everything into a
 * CipherState. decode then re-encrypts that state with a passphrase-derived key when its algorithm
 * changed, and hands it to the subclass's toKeyPair. Subclasses supply the expected key type and
 * the conversion.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class Settings implements KeyDecoder {

    private static final String typeLabel = decode(toXorChars(""));
    private static final String algorithmLabel = decode(toXorChars(""));
    private static final String cipherLabel = decode(toXorChars(""));
    private static final String bodyLengthLabel = decode(toXorChars(""));
    private static final String dataLengthLabel = decode(toXorChars(""));
    private static final String dataLabel = decode(toXorChars(""));
    private static final String EMPTY = "";
    private static final String charsetName = decode(toXorChars(""));


    private final Base64 base64 = new Base64();
    /**
     * Registered once per instance in the constructor; decode passes it to reencrypt together with
     * a passphrase-based function.
     */
    private final CipherRegistry keyDerivation = new CipherRegistry();

    protected Settings() {
        keyDerivation.register(strings[1], strings[0], 32);
    }

    /**
     * Parse errors leave as IllegalArgumentException from parseKeyFile, not as KeyLoadException.
     * Only IOException and GeneralSecurityException thrown after parsing are wrapped, and only
     * their messages carry over.
     */
    public KeyPair decode(byte[] bytes, String passphrase) throws KeyLoadException {
        Assert.notNull(bytes);
        Assert.notNull(passphrase);

        CipherState state = parseKeyFile(bytes);

        try {
            if (state.isAlgorithmChanged()) {
                KeyDerivationFunction keyDerivation = new KeyDerivationFunction(passphrase);
                state = state.reencrypt(this.keyDerivation, keyDerivation);
            }
            KeyPairSpec spec = toKeyPair(state);
            return spec.generateKeyPair();
        } catch (IOException e) {
            throw new KeyLoadException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new KeyLoadException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec toKeyPair(CipherState state) throws IOException;

    protected abstract String getKeyType();

    private CipherState parseKeyFile(byte[] bytes) {
        try {
            // The bytes are read as text with charsetName. The counts below count lines, not
            // bytes: with a body count of 2, the next two lines are joined and decoded as one
            // base64 block.
            BufferedReader reader = new BufferedReader(new StringReader(new String(bytes, charsetName)));

            String line = reader.readLine();
            String type = parseField(typeLabel, line);
            // The type must match getKeyType ignoring case, so a file for another key kind is
            // rejected before the rest is read.
            Assert.isTrue(type.equalsIgnoreCase(getKeyType()), strings[4]);

            line = reader.readLine();
            String algorithmName = parseField(algorithmLabel, line);
            line = reader.readLine();
            String cipher = parseField(cipherLabel, line);
            line = reader.readLine();
            String lenString = parseField(bodyLengthLabel, line);

            int bodyLength = Integer.parseInt(lenString);
            String body = readLines(reader, bodyLength);

            line = reader.readLine();
            lenString = parseField(dataLengthLabel, line);

            int dataLength = Integer.parseInt(lenString);
            String data = readLines(reader, dataLength);

            line = reader.readLine();
            String rounds = parseField(dataLabel, line);
            byte[] bodyBytes = base64.decode(body.toCharArray());
            byte[] dataBytes = base64.decode(data.toCharArray());
            return new CipherState(type, algorithmName, cipher, bodyBytes, dataBytes, rounds);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[2]);
        }
    }

    /**
     * The line must exist and start with the label. The value is the trimmed second fragment from
     * StringTools.split, so a line that splits into fewer than two pieces throws
     * ArrayIndexOutOfBoundsException, which parseKeyFile turns into its IllegalArgumentException.
     */
    private String parseField(String label, String value) {
        Assert.notNull(value);
        Assert.isTrue(value.startsWith(label), strings[2]);
        String[] fragments = StringTools.split(value, EMPTY, false);
        String field = fragments[1];
        return field.trim();
    }

    public static int retryCount = 0;

    /**
     * Joins the next length lines with their line breaks dropped; a length of zero or less reads
     * nothing. Reaching the end of input before the count is met throws IOException. retryCount is
     * copied once on entry: while it is zero, each pass appends and counts one line; with any
     * other value, the first pass appends a line and then throws.
     */
    private String readLines(BufferedReader reader, int length) throws IOException {
        int debug = retryCount;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < length) {
            String line = reader.readLine();
            if (line != null) {
                sb.append(line);
                if (debug == 0) {
                    i++;
                    if (debug != 0)
                        break;
                    continue;
                }
            }
            throw new IOException(strings[3]);
        }
        return sb.toString();
    }


    /**
     * Compares only the concrete class, so any two instances of the same subclass are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        return getClass().equals(obj.getClass());
    }

    private final static String strings[] = new String[5];

    private static char[] toXorChars(String chars) {
        char[] temp = chars.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ '#');
        }
        return temp;
    }

    /**
     * XORs each char in place with one of five fixed chars picked by index mod 5 and returns the
     * interned string.
     */
    private static String decode(char[] temp) {
        for (int i = 0, length = temp.length; i < length; i++) {
            char c = temp[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 'b');
                    break;
                case 1:
                    c = (char) (c ^ '~');
                    break;
                case 2:
                    c = (char) (c ^ '\u001C');
                    break;
                case 3:
                    c = (char) (c ^ 'V');
                    break;
                default:
                    c = (char) (c ^ '#');
            }
            temp[i] = c;
        }
        return new String(temp).intern();
    }

    static {
        strings[0] = decode(toXorChars(""));
        strings[1] = decode(toXorChars(""));
        strings[2] = decode(toXorChars(""));
        strings[3] = decode(toXorChars(""));
        strings[4] = decode(toXorChars(""));
    }
}
