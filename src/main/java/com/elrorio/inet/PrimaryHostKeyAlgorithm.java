/*
 * Encodes and decodes DSA public host keys and signatures in their length-prefixed wire form. A
 * key travels as its type name followed by p, q, g and y as multi-precision integers, and a
 * signature as the type name and a 40-byte block of r and s. Signing and verifying go through the
 * JCA Signature, whose DER form copyPart and derInteger convert to and from that fixed-width
 * block. No state is kept between calls.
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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * The DSA host key algorithm: a key travels as its type name, p, q, g and y; a signature as the
 * format's name and r and s of 20 bytes each.
 */
public class PrimaryHostKeyAlgorithm implements HostKeyAlgorithm {

    private static final String KEY_TYPE = SignatureKeyCodec.keyTypeTag;
    private static final String KEY_ALGORITHM = SignatureKeyCodec.keyFactoryAlgorithm;
    private static final String SIGNATURE_ALGORITHM = SignatureKeyCodec.signatureAlgorithm;
    /**
     * Width of each of r and s in the wire signature. copyPart trims longer DER integers to their
     * last 20 bytes and left-pads shorter ones with zeros.
     */
    private static final int PART_LENGTH = 20;

    public byte[] encodeHostKey(PublicKey key) throws IOException {
        DSAPublicKey dsa = (DSAPublicKey) key;
        DSAParams params = dsa.getParams();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryData.writeBlockChecked(KEY_TYPE.getBytes(StandardCharsets.US_ASCII), out);
        LengthPrefixedIO.writeMpInt(params.getP(), out);
        LengthPrefixedIO.writeMpInt(params.getQ(), out);
        LengthPrefixedIO.writeMpInt(params.getG(), out);
        LengthPrefixedIO.writeMpInt(dsa.getY(), out);
        return out.toByteArray();
    }

    /**
     * The leading type name is read and skipped. new BigInteger(byte[]) reads each value as signed
     * big-endian, so a positive mpint whose top bit is set relies on its leading zero byte.
     */
    public PublicKey decodeHostKey(byte[] blob) throws IOException {
        InputStream in = new ByteArrayInputStream(blob);
        BinaryData.readBlockStrict(in);
        BigInteger p = new BigInteger(LengthPrefixedIO.readLengthPrefixed(in));
        BigInteger q = new BigInteger(LengthPrefixedIO.readLengthPrefixed(in));
        BigInteger g = new BigInteger(LengthPrefixedIO.readLengthPrefixed(in));
        BigInteger y = new BigInteger(LengthPrefixedIO.readLengthPrefixed(in));
        try {
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new DSAPublicKeySpec(y, p, q, g));
        } catch (GeneralSecurityException e) {
            throw new WrappedIOException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws IOException {
        byte[] der;
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(key);
            signature.update(data);
            der = signature.sign();
        } catch (GeneralSecurityException e) {
            throw new WrappedIOException(e);
        }
        // DER: SEQUENCE { INTEGER r, INTEGER s }; the packet takes r and s of 20 bytes each
        int rLength = der[3];
        byte[] raw = new byte[2 * PART_LENGTH];
        copyPart(der, 4, rLength, raw, 0);
        copyPart(der, 6 + rLength, der[5 + rLength], raw, PART_LENGTH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryData.writeBlockChecked(KEY_TYPE.getBytes(StandardCharsets.US_ASCII), out);
        BinaryData.writeBlockChecked(raw, out);
        return out.toByteArray();
    }

    /**
     * Skips the format name and returns the r and s block as sent.
     */
    public byte[] parseSignature(byte[] blob) throws IOException {
        InputStream in = new ByteArrayInputStream(blob);
        BinaryData.readBlockStrict(in);
        return BinaryData.readBlockStrict(in);
    }

    public void verify(byte[] signatureBytes, byte[] data, PublicKey key) throws IOException {
        // Any block other than 40 bytes is refused before the key is used.
        if (signatureBytes.length != 2 * PART_LENGTH) {
            throw new HostKeyMismatchException(KEY_TYPE);
        }
        byte[] r = derInteger(signatureBytes, 0);
        byte[] s = derInteger(signatureBytes, PART_LENGTH);
        byte[] der = new byte[2 + r.length + s.length];
        der[0] = 0x30;
        // The sequence length fits one byte, because each rebuilt integer takes at most 23 bytes,
        // so both together total at most 46.
        der[1] = (byte) (r.length + s.length);
        System.arraycopy(r, 0, der, 2, r.length);
        System.arraycopy(s, 0, der, 2 + r.length, s.length);
        boolean valid;
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(key);
            signature.update(data);
            valid = signature.verify(der);
        } catch (GeneralSecurityException e) {
            throw new WrappedIOException(e);
        }
        if (!valid) {
            throw new HostKeyMismatchException(KEY_TYPE);
        }
    }

    /**
     * A 21-byte integer with a sign byte loses its first byte. A 19-byte one lands at rawOffset +
     * 1 after one zero byte, which keeps each part right-aligned in its 20-byte slot.
     */
    private static void copyPart(byte[] der, int offset, int length, byte[] raw, int rawOffset) {
        if (length > PART_LENGTH) {
            System.arraycopy(der, offset + length - PART_LENGTH, raw, rawOffset, PART_LENGTH);
        } else {
            System.arraycopy(der, offset, raw, rawOffset + PART_LENGTH - length, length);
        }
    }

    /**
     * Reading the 20 bytes as unsigned makes toByteArray add a zero byte when the top bit is set
     * and drop leading zeros, which is DER's minimal form. For example, a part starting 0x80
     * becomes 21 bytes and one starting 0x00 0x7F becomes 19.
     */
    private static byte[] derInteger(byte[] raw, int offset) {
        byte[] value = new BigInteger(1, java.util.Arrays.copyOfRange(raw, offset, offset + PART_LENGTH)).toByteArray();
        byte[] der = new byte[2 + value.length];
        der[0] = 0x02;
        der[1] = (byte) value.length;
        System.arraycopy(value, 0, der, 2, value.length);
        return der;
    }
}
