/*
 * Turns an armored text key into a KeyPair. decode checks both arguments, then parseKeyData reads
 * the bytes as text. It checks the begin and end marker lines against the subclass's key type and
 * collects two header values and the base64 body into an EncryptedToken. decode decrypts that
 * token only when it reports a custom algorithm, then hands it to the subclass's decodeKeyPair.
 * Subclasses supply just the key type and the token-to-KeyPairSpec step. Each instance owns its
 * own Base64 decoder and CipherRegistry, and the constructor fills that registry before any decode
 * call.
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
import java.util.ArrayList;
import java.util.List;

public abstract class ArmoredKeyPairReader implements KeyDecoder
{
    /**
     * Charset name used by parseKeyData to turn the raw key bytes into text.
     */
    private static final String charset;

    /**
     * First line of the input must start with this, then getKeyType(), then typeSuffix; startsWith
     * is used, so text after the suffix is accepted.
     */
    private static final String beginMarker;

    /**
     * Built the same way as beginMarker and checked against the last line collected by
     * readBodyLines.
     */
    private static final String endMarker;

    private static final String typeSuffix;

    private static final String emptyText = "";

    /**
     * Header prefix whose value's first part becomes the token's algorithm, but only when the
     * value splits into at least two parts.
     */
    private static final String procTypeHeader;

    /**
     * Header prefix whose value carries the cipher name and the hex-encoded salt.
     */
    private static final String dekInfoHeader;

    /**
     * Used as the algorithm when the Proc-Type style value has fewer than two parts, including
     * when the header is absent.
     */
    private static final String emptyKey = emptyText;

    private final Base64 base64 = new Base64();

    /**
     * Per-instance registry: the constructor registers one entry in it, and decode passes it to
     * decryptWith.
     */
    private final CipherRegistry keyDeriver = new CipherRegistry();

    /**
     * Public and mutable. Each helper copies it into a local when it starts, so a change during a
     * call does not affect that loop. While it is true, every helper loop stops after its first
     * pass.
     */
    public static boolean testMode;

    /**
     * Index 0 is the message for every parse failure, index 1 is the default cipher name, and
     * indexes 2 and 3 are the arguments to register.
     */
    private static final String[] strings;

    /**
     * All constants are final and assigned only here; the table is built in a local array and
     * published to strings in a single step at the end.
     */
    static
    {
        String[] values = new String[4];
        typeSuffix = decodeString(toMaskedChars(""));
        charset = decodeString(toMaskedChars(""));
        procTypeHeader = decodeString(toMaskedChars(""));
        beginMarker = decodeString(toMaskedChars(""));
        endMarker = decodeString(toMaskedChars(""));
        dekInfoHeader = decodeString(toMaskedChars(""));
        values[0] = decodeString(toMaskedChars(""));
        values[1] = decodeString(toMaskedChars(""));
        values[2] = decodeString(toMaskedChars(""));
        values[3] = decodeString(toMaskedChars(""));
        strings = values;
    }

/*--------------------------------------------------
        * Constructors
     *--------------------------------------------------*/

    protected ArmoredKeyPairReader()
    {
        // The entry must exist before decode reaches decryptWith, so it is added at construction
        // rather than per call.
        keyDeriver.register(strings[3], strings[2], 24);
    }

/*--------------------------------------------------
        * Methods - implemented
     *--------------------------------------------------*/

    public KeyPair decode(byte[] keyData, String passphrase) throws KeyLoadException
    {
        // The passphrase must be non-null even for keys that turn out not to be encrypted, because
        // this check comes before parsing.
        Assert.notNull(keyData);
        Assert.notNull(passphrase);

        // Parsing runs outside the try, so malformed input surfaces as IllegalArgumentException
        // rather than KeyLoadException.
        EncryptedToken token = parseKeyData(keyData);
        try
        {
            if (token.hasCustomAlgorithm())
            {
                // The salt parsed from the DEK header is paired with the passphrase. A header
                // without two parts gives a zero-length salt here.
                PasswordKeySpec keySpec = new PasswordKeySpec(passphrase, token.getSalt());
                token = token.decryptWith(keyDeriver, keySpec);
            }
            KeyPairSpec keyPairSpec = decodeKeyPair(token);
            return keyPairSpec.generateKeyPair();
        }
        catch (IOException e)
        {
            // Only the message is kept; the original exception is not attached as a cause.
            throw new KeyLoadException(e.getMessage());
        }
        catch (GeneralSecurityException e)
        {
            throw new KeyLoadException(e.getMessage());
        }
    }

/*--------------------------------------------------
        * Methods - abstract
     *--------------------------------------------------*/

    protected abstract String getKeyType();

    /**
     * Subclasses turn the decrypted, or never encrypted, token into a KeyPairSpec whose
     * generateKeyPair produces the result.
     */
    protected abstract KeyPairSpec decodeKeyPair(EncryptedToken token) throws IOException;

/*--------------------------------------------------
        * Methods
     *--------------------------------------------------*/

    private EncryptedToken parseKeyData(byte[] bytes)
    {
        // Every failure is replaced by one IllegalArgumentException carrying strings[0]. This
        // covers an unknown charset, a missing marker, bad hex or bad base64.
        try
        {
            String body = new String(bytes, charset);
            String[] bodyLines = readBodyLines(body);

            String procType = findHeaderValue(procTypeHeader, bodyLines);
            String[] procTypeValues = StringTools.split(procType, emptyText, false);

            // For example, a value that splits into two or more parts yields its first part. A
            // missing header reaches this point as emptyText from findHeaderValue and gives
            // emptyKey.
            String algorithm = procTypeValues.length >= 2 ? procTypeValues[0] : emptyKey;

            String dekInfo = findHeaderValue(dekInfoHeader, bodyLines);
            String[] dekInfoValues = StringTools.split(dekInfo, emptyText, false);

            String cipherAlg = dekInfoValues.length >= 2 ? dekInfoValues[0] : strings[1];
            // The second part is trimmed before hex parsing, so surrounding spaces do not reach
            // parseInt.
            byte[] salt = dekInfoValues.length >= 2 ? hexToBytes(dekInfoValues[1].trim()) : new byte[0];
            // The body is decoded from the same line array that the headers were searched in;
            // joinBase64Body decides which lines are the body.
            byte[] password = joinBase64Body(bodyLines);

            return new EncryptedToken(getKeyType(), algorithm, cipherAlg, salt, password);
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    /**
     * Returns only the lines strictly between the markers. Empty input makes readLine return null,
     * which throws on startsWith. A begin line with nothing after it makes remove(-1) throw.
     * parseKeyData converts both.
     */
    private String[] readBodyLines(String body) throws IOException
    {
        boolean testMode = ArmoredKeyPairReader.testMode;
        String line;
        BufferedReader reader = new BufferedReader(new StringReader(body));

        Assert.isTrue(reader.readLine().startsWith(beginMarker + getKeyType() + typeSuffix), strings[0]);

        // Every line after the begin marker is collected, including the end marker, which is then
        // removed and checked below.
        List result = new ArrayList();
        while ((line = reader.readLine()) != null)
        {
            result.add(line);
            if (testMode)
            {
                break;
            }
        }

        Assert.isTrue(
            ((String) result.remove(result.size() - 1)).startsWith(endMarker + getKeyType() + typeSuffix),
            strings[0]);

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Returns the text after the key on the first line that starts with it, trimmed. For example,
     * key "K:" and line "K:  x " give "x". If no line matches, the result is emptyText.
     */
    private String findHeaderValue(String key, String[] bodyLines)
    {
        boolean testMode = ArmoredKeyPairReader.testMode;
        int i = 0;
        while (i < bodyLines.length)
        {
            if (bodyLines[i].startsWith(key))
            {
                return bodyLines[i].substring(key.length()).trim();
            }

            i++;
            if (testMode)
            {
                break;
            }
        }
        return emptyText;
    }

    /**
     * Reads two characters per byte in base 16. For example, "0aFF" gives {10, -1}. An odd length
     * makes the last substring throw, and non-hex characters throw NumberFormatException; the
     * caller converts both.
     */
    private byte[] hexToBytes(String string)
    {
        boolean testMode = ArmoredKeyPairReader.testMode;
        byte[] retVal = new byte[string.length() / 2];
        int i = 0;
        while (i < string.length())
        {
            retVal[i / 2] = (byte) Integer.parseInt(string.substring(i, i + 2), 16);
            i += 2;
            if (testMode)
            {
                break;
            }
        }
        return retVal;
    }

    /**
     * The first loop moves i past leading header lines while they contain emptyText. The second
     * loop concatenates every remaining line with no separators and decodes the result with this
     * instance's Base64.
     */
    private byte[] joinBase64Body(String[] bodyLines)
    {
        boolean testMode = ArmoredKeyPairReader.testMode;
        StringBuffer base64Body = new StringBuffer();

        int i = 0;
        while (i < bodyLines.length && bodyLines[i].indexOf(emptyText) >= 0)
        {
            i++;
            if (testMode)
            {
                break;
            }
        }

        while (i < bodyLines.length)
        {
            base64Body.append(bodyLines[i]);
            i++;
            if (testMode)
            {
                break;
            }
        }
        return base64.decode(base64Body.toString().toCharArray());
    }

/*--------------------------------------------------
        * Methods - overriden methods of Object class
     *--------------------------------------------------*/

    @Override
    public boolean equals(Object obj)
    {
        // Equality depends only on the concrete class: any two instances of the same subclass are
        // equal whatever their state.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        return getClass().equals(obj.getClass());
    }

    /**
     * Only a one-character input is XORed with the mask; inputs of other lengths come back
     * unchanged.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x76;
        }
        return cc;
    }

    /**
     * Modifies the given array in place, XORing each character with one of five keys chosen by
     * position modulo 5. It returns an interned string, so equal constants share one instance.
     */
    private static String decodeString(char[] c)
    {
        {
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x40 : i % 5 == 1 ?
                    0x7A : i % 5 == 2 ?
                    0x7F : i % 5 == 3 ?
                    0x1C : 0x76;
            }
        }
        return new String(c).intern();
    }

}
