/*
 * Turns an encoded RSA key pair into Java RSA key specs. The public blob is read as key type, e
 * and n. The private blob is read as key type, n, one skipped integer, then d. Both readers check
 * the leading type string against keyType, ignoring case, before reading any number.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Parses SSH encoded RSA key data into RSA public and private key specs.
 */
public final class RsaKeyFactory extends AbstractKeyFileParser {

    private static final String algorithmName;
    private static final String keyType;
    private static final String errorMessage;

    static {
        errorMessage = decode(toXorChars(""));
        algorithmName = decode(toXorChars(""));
        keyType = decode(toXorChars(""));
    }

    @Override
    protected String getFormatName() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec createKeyMaterial(EncodedKeyPair raw) throws IOException {
        // The public part is parsed first, so a malformed public blob throws before the private
        // blob is read.
        RSAPublicKeySpec publicKey = parseRecord(raw.getPublicKey());
        RSAPrivateKeySpec privateKey = parsePrivateKey(raw.getPrivateKey());
        return new KeyPairSpec(algorithmName, publicKey, privateKey);
    }

    /**
     * (string: key type) || (mpint: e) || (mpint: n)
     */
    private RSAPublicKeySpec parseRecord(byte[] data) throws IOException {
        LengthPrefixedReader in = new LengthPrefixedReader(new ByteArrayInputStream(data));
        String prefix = in.readString();
        // A type string that differs from keyType, ignoring case, fails here with errorMessage
        // before any number is read.
        Assert.isTrue(keyType.equalsIgnoreCase(prefix), errorMessage);

        BigInteger e = in.readBigInteger();
        BigInteger n = in.readBigInteger();
        // RSAPublicKeySpec takes the modulus first, so n and e swap places relative to their order
        // in the blob.
        return new RSAPublicKeySpec(n, e);
    }

    /**
     * (string: key type) || (mpint: n) || (mpint, skipped) || (mpint: d)
     */
    private RSAPrivateKeySpec parsePrivateKey(byte[] data) throws IOException {
        LengthPrefixedReader in = new LengthPrefixedReader(new ByteArrayInputStream(data));
        String prefix = in.readString();
        Assert.isTrue(keyType.equalsIgnoreCase(prefix), errorMessage);

        BigInteger n = in.readBigInteger();
        // This integer is read only to move the stream past it; without the read, d would be taken
        // from the wrong position.
        in.readBigInteger();

        BigInteger d = in.readBigInteger();
        // Only n and d go into the spec, so it carries no CRT values.
        return new RSAPrivateKeySpec(n, d);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 100;
        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the result.
     */
    private static String decode(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 91;
                    break;
                case 1:
                    chars[i] ^= 12;
                    break;
                case 2:
                    chars[i] ^= 39;
                    break;
                case 3:
                    chars[i] ^= 58;
                    break;
                default:
                    chars[i] ^= 100;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
