/*
 * Converts RSA public keys and signatures to and from their wire form, and signs and checks data
 * with the JDK's Signature and KeyFactory. Both kinds of blob begin with the key type name.
 * encodeHostKey and decodeHostKey are inverses, and so are sign and parseSignature. verify expects
 * the bare signature that parseSignature returns, not the whole blob from sign.
 */
package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * The RSA host key algorithm: a key travels as its type name, exponent and modulus; a signature as
 * the format's name and the PKCS #1 signature of SHA-1.
 */
public class SecondaryHostKeyAlgorithm implements HostKeyAlgorithm {

    private static final String KEY_TYPE = RsaSignatureHandler.magic;
    private static final String KEY_ALGORITHM = RsaSignatureHandler.keyAlgorithm;
    private static final String SIGNATURE_ALGORITHM = RsaSignatureHandler.signatureAlgorithm;

    public byte[] encodeHostKey(PublicKey key) throws IOException {
        // A key of any other type makes this cast throw a ClassCastException.
        RSAPublicKey rsa = (RSAPublicKey) key;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryData.writeBlockChecked(KEY_TYPE.getBytes(StandardCharsets.US_ASCII), out);
        // Exponent before modulus; decodeHostKey reads them back in this order.
        LengthPrefixedIO.writeMpInt(rsa.getPublicExponent(), out);
        LengthPrefixedIO.writeMpInt(rsa.getModulus(), out);
        return out.toByteArray();
    }

    public PublicKey decodeHostKey(byte[] blob) throws IOException {
        InputStream in = new ByteArrayInputStream(blob);
        // Skips the type name block; only the two numbers that follow are used.
        BinaryData.readBlockStrict(in);
        // The BigInteger constructor reads the bytes as a big-endian two's complement number.
        BigInteger exponent = new BigInteger(LengthPrefixedIO.readLengthPrefixed(in));
        BigInteger modulus = new BigInteger(LengthPrefixedIO.readLengthPrefixed(in));
        try {
            // RSAPublicKeySpec takes the modulus first, the reverse of the order read from the
            // blob.
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (GeneralSecurityException e) {
            throw new WrappedIOException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws IOException {
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(key);
            signature.update(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The signature is wrapped together with the type name, so the result of sign is a
            // blob that parseSignature unwraps.
            BinaryData.writeBlockChecked(KEY_TYPE.getBytes(StandardCharsets.US_ASCII), out);
            BinaryData.writeBlockChecked(signature.sign(), out);
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new WrappedIOException(e);
        }
    }

    public byte[] parseSignature(byte[] blob) throws IOException {
        InputStream in = new ByteArrayInputStream(blob);
        BinaryData.readBlockStrict(in);
        return BinaryData.readBlockStrict(in);
    }

    public void verify(byte[] signatureBytes, byte[] data, PublicKey key) throws IOException {
        boolean valid;
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(key);
            signature.update(data);
            valid = signature.verify(signatureBytes);
        } catch (GeneralSecurityException e) {
            throw new WrappedIOException(e);
        }
        // A signature that does not match surfaces as HostKeyMismatchException, while provider
        // errors are wrapped as WrappedIOException above.
        if (!valid) {
            throw new HostKeyMismatchException(KEY_TYPE);
        }
    }
}
