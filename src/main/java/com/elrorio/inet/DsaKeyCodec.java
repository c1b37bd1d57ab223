/*
 * Key-file parser that turns an encoded key pair into DSA key specs. The public record holds a
 * format name followed by p, q, g and y. The private record repeats the name and four integers,
 * which are skipped, and then holds x. The private spec reuses p, q and g from the parsed public
 * spec, so the public record must be parsed first. Both records must start with a name that
 * matches FORMAT_NAME, ignoring case.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public final class DsaKeyCodec extends AbstractKeyFileParser
{
    private static final String ALGORITHM_NAME;
    private static final String FORMAT_NAME;

    static {
        ALGORITHM_NAME = decode(toXorChars(""));
        FORMAT_NAME = decode(toXorChars(""));
    }
    private static final String ERROR_MESSAGE = decode(toXorChars(""));

    @Override
    protected String getFormatName()
    {
        // ALGORITHM_NAME is reported here as the format name and is also the algorithm recorded in
        // the returned KeyPairSpec.
        return ALGORITHM_NAME;
    }

    @Override
    protected KeyPairSpec createKeyMaterial(EncodedKeyPair encodedKeys) throws IOException
    {
        // Order matters here: parsing the private key needs the public spec for its domain
        // parameters.
        DSAPublicKeySpec publicKeyMaterial = parseRecord(encodedKeys.getPublicKey());
        DSAPrivateKeySpec privateKeyMaterial = parsePrivateKey(encodedKeys.getPrivateKey(), publicKeyMaterial);
        return new KeyPairSpec(ALGORITHM_NAME, publicKeyMaterial, privateKeyMaterial);
    }

    private DSAPublicKeySpec parseRecord(byte[] keyRecord) throws IOException
    {
        LengthPrefixedReader input = new LengthPrefixedReader(new ByteArrayInputStream(keyRecord));
        String name = input.readString();
        // A record whose leading name does not match fails here, before any integer is read.
        Assert.isTrue(FORMAT_NAME.equalsIgnoreCase(name), ERROR_MESSAGE);
        BigInteger prime = input.readBigInteger();
        BigInteger q = input.readBigInteger();
        BigInteger g = input.readBigInteger();
        BigInteger y = input.readBigInteger();
        // DSAPublicKeySpec takes y first and then p, q and g, which differs from the order of the
        // record.
        return new DSAPublicKeySpec(y, prime, q, g);
    }

    private DSAPrivateKeySpec parsePrivateKey(byte[] keyBlock, DSAPublicKeySpec publicKeyMaterial) throws IOException
    {
        LengthPrefixedReader in = new LengthPrefixedReader(new ByteArrayInputStream(keyBlock));
        String name = in.readString();
        Assert.isTrue(FORMAT_NAME.equalsIgnoreCase(name), ERROR_MESSAGE);
        // These four values are read only to move the stream forward to x. They are not compared
        // with the public record.
        in.readBigInteger();
        in.readBigInteger();
        in.readBigInteger();
        in.readBigInteger();
        BigInteger x = in.readBigInteger();
        // The private spec pairs x with the p, q and g of the public key instead of the copies
        // just skipped.
        return new DSAPrivateKeySpec(x, publicKeyMaterial.getP(), publicKeyMaterial.getQ(), publicKeyMaterial.getG());
    }

    // ~ DECODE & XOR ------------------------------------------------------------------------------

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decode runs.
            chars[0] ^= 0x9;
        }

        return chars;
    }

    private static String decode(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++)
        {
            // Each char is XORed with the key for its index modulo 5.
            chars[i] = (char)(chars[i] ^ escapeCode(i));
        }

        return new String(chars).intern();
    }

    private static int escapeCode(int index)
    {
        switch(index % 5)
        {
            // The default branch cannot be reached for non-negative indexes; it shares the key of
            // case 0.
            default:
            case 0:
                return 75;
            case 1:
                return 79;
            case 2:
                return 100;
            case 3:
                return 63;
            case 4:
                return 9;
        }
    }
}
