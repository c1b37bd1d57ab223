/*
 * Reads a key file made of a header line, header fields, a Base64 body and a footer line, and
 * turns it into a KeyPair. decode checks its arguments, parseRecord turns the bytes into an
 * EncodedKeyPair, and the subclass's createKeyMaterial builds the spec whose generateKeyPair gives
 * the result. Parsing runs in a fixed order: splitLines checks and strips the first and last
 * lines, parseHeaders collects the leading header lines into a map, and the remaining lines are
 * joined, Base64-decoded and read as a sequence of length-prefixed fields. Header, footer, charset
 * and error texts are built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractKeyFileParser
        implements KeyDecoder {

    private static final String headerPrefix;
    private static final String headerSuffix;
    private static final String separator = "";
    private static final String charset;
    private final Base64 encoder = new Base64();

    public static boolean breakLoop = false;

    /**
     * Index 0 is the message for any parse failure; index 1 is the message for records that report
     * an algorithm.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public KeyPair decode(byte[] data, String password)
            throws KeyLoadException {
        Assert.notNull(data);
        Assert.notNull(password);

        // Parse failures leave here as IllegalArgumentException, not KeyLoadException, because
        // parseRecord converts every exception it meets.
        EncodedKeyPair record = parseRecord(data);

        try {
            // A record that has an algorithm is rejected; only records without one go on to
            // createKeyMaterial.
            if (record.hasAlgorithm()) {
                throw new KeyLoadException(messages[1]);
            } else {
                return createKeyMaterial(record).generateKeyPair();
            }
        } catch (IOException e) {
            // Both checked failure kinds are rewrapped keeping only their message text.
            throw new KeyLoadException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new KeyLoadException(e.getMessage());
        }
    }

    /**
     * An IOException thrown by an implementation becomes a KeyLoadException in decode.
     */
    protected abstract KeyPairSpec createKeyMaterial(EncodedKeyPair record)
            throws IOException;

    protected abstract String getFormatName();

    private EncodedKeyPair parseRecord(byte[] data) {
        boolean stop = breakLoop;
        Assert.notNull(data);
        try {
            // The bytes are read with the configured charset name; an unsupported name throws and
            // ends up as the IllegalArgumentException below.
            String[] lines = splitLines(new String(data, charset));
            HashMap headers = new HashMap();

            // offset is the index of the first line that is not a header; that line and every
            // later one belong to the body.
            int offset = parseHeaders(lines, headers);

            StringBuffer value = new StringBuffer();
            // Body lines are joined with nothing between them, so the way the body is wrapped into
            // lines does not change the decoded bytes.
            while (offset < lines.length) {
                value.append(lines[offset]);
                offset++;
                if (stop)
                    break;
            }

            byte input[] = encoder.decode(
                    value.toString().toCharArray()
            );

            LengthPrefixedReader reader =
                    new LengthPrefixedReader(new ByteArrayInputStream(input));

            // Fields must be read in this order: a leading int, which is discarded, then bytes, a
            // string and two more byte arrays; a short or malformed body throws here.
            reader.readInt();
            byte[] p = reader.readBytes();
            String s = reader.readString();
            byte[] n = reader.readBytes();
            byte[] e = reader.readBytes();

            return new EncodedKeyPair(
                    getFormatName(),
                    s, headers, p, n, e);

        } catch (Exception e) {
            // Every failure reaches the caller with the same message, and the original exception
            // is not kept.
            throw new IllegalArgumentException(messages[0]);
        }
    }

    private String[] splitLines(String text)
            throws IOException {
        boolean stop = breakLoop;
        BufferedReader reader = new BufferedReader(new StringReader(text));

        // Empty input makes readLine return null, so this check throws; otherwise the first line
        // must start with the header prefix and is not added to the list.
        Assert.isTrue(reader.readLine().startsWith(headerPrefix), messages[0]);

        List lines = new ArrayList();

        String currentLine = reader.readLine();
        while (currentLine != null) {
            lines.add(currentLine);

            currentLine = reader.readLine();
            if (stop)
                break;
        }

        // The last collected line must start with the footer prefix and is removed; if nothing
        // follows the header line, remove(-1) throws instead.
        Assert.isTrue(
                ((String) lines.remove(lines.size() - 1)).startsWith(headerSuffix), messages[0]
        );

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Stores each leading line that contains the separator as a trimmed key and value, and returns
     * the index of the first line without it.
     */
    private int parseHeaders(String[] lines, Map headers) {
        boolean stop = breakLoop;
        int offset = 0;

        int separatorIndex = lines[offset].indexOf(separator);
        while (offset < lines.length && separatorIndex >= 0) {
            headers.put(
              lines[offset].substring(0, separatorIndex).trim(),
              (separatorIndex < (lines[offset].length() - 1)) ?
                      lines[offset].substring(separatorIndex + 1).trim() : ""
            );

            offset++;
            separatorIndex = lines[offset].indexOf(separator);
            if (stop)
                break;
        }
        return offset;
    }

    /**
     * Two parsers are equal whenever they have exactly the same runtime class, whatever their
     * state.
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;

        return getClass().equals(other.getClass());
    }

    /**
     * Only a one-character input is changed here, XOR-ed with 70, the same mask decodeString uses
     * at positions 4, 9, 14 and so on.
     */
    private static char[] decodeChars(String s) {
        char temp[] = s.toCharArray();
        if (temp.length == 1)
            temp[0] = (char) (temp[0] ^ 70);
        return temp;
    }

    /**
     * XORs each character with a mask chosen by its position modulo 5 and interns the result; for
     * example, position 7 gives 7 % 5 = 2 and mask 49.
     */
    private static String decodeString(char temp[]) {
        for (int i = 0; i < temp.length; i++) {
            int mask;
            switch (i % 5) {
                case 1: // '\001'
                    mask = 6;
                    break;

                case 2: // '\002'
                    mask = 49;
                    break;

                case 0: // '\0'
                    mask = 123;
                    break;

                case 3: // '\003'
                    mask = 13;
                    break;

                default:
                    mask = 70;
                    break;
            }
            temp[i] = (char) (temp[i] ^ mask);
        }

        return (new String(temp)).intern();
    }

    static {
        // Static initialisers run in source order, so separator and messages are already set when
        // this block assigns the remaining three strings.
        headerSuffix = decodeString(decodeChars(""));
        charset = decodeString(decodeChars(""));
        headerPrefix = decodeString(decodeChars(""));
    }
}
