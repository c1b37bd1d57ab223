/*
 * Builds an RSA KeyPairSpec from a CipherState. Its IV bytes are parsed as a public key blob: a
 * format string, an exponent and a modulus. The format string must match formatName, ignoring
 * case. Its data bytes supply the private-key integers, and the private spec pairs the public
 * modulus with the first of them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyParser extends Settings {

    private static final String algorithm = decodeString(toCharsXor(""));

    private static final String formatName = decodeString(toCharsXor(""));

    private static final String errorMessage = decodeString(toCharsXor(""));

    @Override
    protected KeyPairSpec toKeyPair(CipherState keyData) throws IOException {

        // The public spec is parsed first because the private spec takes its modulus from it.
        RSAPublicKeySpec publicKeySpec = parsePublicKeySpec(keyData.getIv());
        RSAPrivateKeySpec privateKeySpec = parsePrivateKeySpec(keyData.getData(), publicKeySpec);
        return new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
    }

    @Override
    protected String getKeyType() {

        return formatName;
    }

    /*
     * PRIVATE
     */

    private RSAPublicKeySpec parsePublicKeySpec(byte[] keyData) throws IOException {

        LengthPrefixedReader reader = new LengthPrefixedReader(new ByteArrayInputStream(keyData));

        String keyFormat = reader.readString();
        // The check ignores case; a mismatch is passed to Assert.isTrue together with
        // errorMessage.
        Assert.isTrue(formatName.equalsIgnoreCase(keyFormat), errorMessage);

        // The blob stores the exponent before the modulus, while RSAPublicKeySpec takes the
        // modulus first, which is why the arguments are swapped below.
        BigInteger exponent = reader.readBigInteger();
        BigInteger modulus = reader.readBigInteger();

        return new RSAPublicKeySpec(modulus, exponent);
    }

    private RSAPrivateKeySpec parsePrivateKeySpec(byte[] keyData, RSAPublicKeySpec publicKeySpec) throws IOException {

        LengthPrefixedReader rsaReader = new LengthPrefixedReader(new ByteArrayInputStream(keyData));
        // Integers are read in the order exponent, prime1, prime2, coefficient; the data must hold
        // them in that order.
        BigInteger exponent = rsaReader.readBigInteger();
        BigInteger prime1 = rsaReader.readBigInteger();
        BigInteger prime2 = rsaReader.readBigInteger();
        BigInteger coefficient = rsaReader.readBigInteger();

        BigInteger exp1 = exponent.mod(prime1.subtract(BigInteger.ONE));
        BigInteger exp2 = exponent.mod(prime2.subtract(BigInteger.ONE));
        byte[] exp1Bytes = exp1.toByteArray();
        byte[] exp2Bytes = exp2.toByteArray();

        // A plain RSAPrivateKeySpec holds only a modulus and a private exponent.
        return new RSAPrivateKeySpec(publicKeySpec.getModulus(), exponent);
    }

    private static char[] toCharsXor(String string) {

        char[] chars = string.toCharArray();
        // Only a one-character input gets the extra 0x45 flip.
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        // XORs each char with a five-value cycle by index mod 5. For example, index 3 uses 103 and
        // index 5 wraps to 75.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 75;
                case 1 -> 14;
                case 2 -> 68;
                case 3 -> 103;
                default -> 69;
            };
        }
        return new String(chars).intern();
    }
}
