/*
 * Converts between RSA and DSA public keys and both the OpenSSH one-line text and the binary SSH
 * key blob inside it. getPublicKey splits the text, decodes the Base64 field with parseBase64,
 * rebuilds the key with decode and checks that the leading type word matches the key. format,
 * encode and typeOf go the other way and are shared with the file classes of this package. The
 * blob is the type name followed by the key's numbers, each written by ByteArraySerializer as a
 * length and its bytes, and encode and decode must keep the same order.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.binary.ByteArraySerializer;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * A public key in the one-line form of OpenSSH: the key type, the Base64 of the SSH key blob
 * and an optional comment, e.g. <code>ssh-rsa AAAAB3Nza... comment</code>.
 */
public class SshPublicKeyString implements PublicKeyImporter {

    static final String RSA_TYPE = "ssh-rsa";
    static final String DSA_TYPE = "ssh-dss";
    private static final String CHARSET = StandardCharsets.US_ASCII.name();

    private final String text;

    public SshPublicKeyString(String text) {
        this.text = text;
    }

    public PublicKeyRecord getPublicKey() throws IOException {
        // Trimming first keeps split from yielding an empty first element; e.g. "ssh-rsa AAAA...
        // user@host" gives three parts, and any part after the second is ignored.
        String[] parts = text == null ? new String[0] : text.trim().split("\\s+");
        if (parts.length < 2) {
            throw new IOException("Not an SSH public key");
        }
        PublicKey key = decode(parseBase64(parts[1]));
        // The blob names its own type, which chose the key class in decode, and the text's type
        // word must agree with it, so ssh-dss text around an RSA blob is rejected.
        if (!parts[0].equals(typeOf(key))) {
            throw new IOException("Key type " + parts[0] + " does not match the key");
        }
        return new PublicKeyRecord(key);
    }

    /**
     * @return the one-line form of the key.
     */
    static String format(PublicKey key) throws IOException {
        // No comment is appended.
        return typeOf(key) + ' ' + Base64.getEncoder().encodeToString(encode(key));
    }

    static String typeOf(PublicKey key) throws IOException {
        if (key instanceof RSAPublicKey) return RSA_TYPE;
        if (key instanceof DSAPublicKey) return DSA_TYPE;
        throw new IOException("Unsupported key algorithm " + key.getAlgorithm());
    }

    /**
     * @return the SSH key blob of the key: its type and its numbers, each as an SSH string.
     */
    static byte[] encode(PublicKey key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringSerializer.serialize(typeOf(key), out, CHARSET);
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsa = (RSAPublicKey) key;
            // The exponent comes before the modulus, and for DSA the order is p, q, g, y; decode
            // reads them back in the same order.
            writeInteger(rsa.getPublicExponent(), out);
            writeInteger(rsa.getModulus(), out);
        } else {
            // Only DSA keys get here, since typeOf above throws for any other key.
            DSAPublicKey dsa = (DSAPublicKey) key;
            DSAParams params = dsa.getParams();
            writeInteger(params.getP(), out);
            writeInteger(params.getQ(), out);
            writeInteger(params.getG(), out);
            writeInteger(dsa.getY(), out);
        }
        return out.toByteArray();
    }

    static PublicKey decode(byte[] blob) throws IOException {
        InputStream in = new ByteArrayInputStream(blob);
        String type = StringSerializer.deserialize(in, CHARSET);
        try {
            PublicKey result;
            if (RSA_TYPE.equals(type)) {
                BigInteger e = readInteger(in);
                BigInteger n = readInteger(in);
                // RSAPublicKeySpec takes the modulus first and then the exponent, the reverse of
                // the blob order.
                result = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
            } else if (DSA_TYPE.equals(type)) {
                BigInteger p = readInteger(in);
                BigInteger q = readInteger(in);
                BigInteger g = readInteger(in);
                BigInteger y = readInteger(in);
                result = KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g));
            } else {
                throw new IOException("Unsupported key type " + type);
            }
            // For a ByteArrayInputStream, available() is the exact count of unread bytes, so even
            // one extra byte after the last number is rejected.
            if (in.available() != 0) {
                throw new IOException("Trailing data after the key");
            }
            return result;
        } catch (IOException e) {
            // IOExceptions pass through unchanged so their messages stay as they are.
            throw e;
        } catch (Exception e) {
            // Covers a missing key algorithm, a rejected key spec and the NumberFormatException
            // that new BigInteger throws for a zero-length number.
            throw IOTools.ioException(e);
        }
    }

    static byte[] parseBase64(String text) throws IOException {
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so folded text decodes. Bad padding throws IllegalArgumentException.
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw IOTools.ioException(e);
        }
    }

    private static void writeInteger(BigInteger value, OutputStream out) throws IOException {
        // toByteArray gives two's complement with a leading zero byte when the top bit is set,
        // e.g. 255 becomes 00 FF, so readInteger gets the same positive value back.
        ByteArraySerializer.serialize(value.toByteArray(), out);
    }

    private static BigInteger readInteger(InputStream in) throws IOException {
        return new BigInteger(ByteArraySerializer.deserialize(in));
    }
}
