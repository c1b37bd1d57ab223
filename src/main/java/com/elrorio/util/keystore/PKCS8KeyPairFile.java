package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * A key pair file that holds the PKCS#8 encoding of the private key, in PEM form (a DER file
 * is read too). The public key is worked out from the private key (RSA and DSA keys).
 */
public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    private static final String BEGIN = "-----BEGIN PRIVATE KEY-----";
    private static final String END = "-----END PRIVATE KEY-----";
    private static final String[] ALGORITHMS = {"RSA", "DSA"};

    private final File file;

    public PKCS8KeyPairFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(readEncoded());
        for (int i = 0; i < ALGORITHMS.length; i++) {
            PrivateKey privateKey;
            try {
                privateKey = KeyFactory.getInstance(ALGORITHMS[i]).generatePrivate(spec);
            } catch (Exception e) {
                continue; // not a key of this algorithm
            }
            return new KeyPairRecord(new KeyPair(publicKeyOf(privateKey), privateKey));
        }
        throw new IOException("Not a PKCS#8 RSA or DSA private key: " + file);
    }

    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(BEGIN);
            writer.newLine();
            writer.write(Base64.getMimeEncoder(64, System.lineSeparator().getBytes(StandardCharsets.US_ASCII))
                    .encodeToString(record.getPrivate().getEncoded()));
            writer.newLine();
            writer.write(END);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }

    private byte[] readEncoded() throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String text = new String(data, StandardCharsets.US_ASCII);
        int begin = text.indexOf(BEGIN);
        if (begin == -1) {
            return data;
        }
        int end = text.indexOf(END, begin);
        if (end == -1) {
            throw new IOException("No end line in " + file);
        }
        try {
            return Base64.getMimeDecoder().decode(text.substring(begin + BEGIN.length(), end));
        } catch (IllegalArgumentException e) {
            throw IOTools.ioException(e);
        }
    }

    public static PublicKey publicKeyOf(PrivateKey key) throws IOException {
        try {
            if (key instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
                return KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
            }
            if (key instanceof DSAPrivateKey) {
                DSAParams params = ((DSAPrivateKey) key).getParams();
                BigInteger y = params.getG().modPow(((DSAPrivateKey) key).getX(), params.getP());
                return KeyFactory.getInstance("DSA").generatePublic(
                        new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG()));
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        throw new IOException("The public key cannot be worked out from the private key: " + key.getAlgorithm());
    }
}
