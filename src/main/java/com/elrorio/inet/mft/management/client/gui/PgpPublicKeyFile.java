/*
 * Reads and writes a public key as an OpenPGP file through Bouncy Castle, serving as both exporter
 * and importer of a PublicKeyRecord. Writing produces ASCII-armored output. With a private key
 * set, it writes a key ring with a certified master key and an encryption subkey for the user ID;
 * otherwise it writes the bare public key packet. Reading accepts armored or binary input and
 * returns the first encryption-capable key with its creation time. Library errors are rethrown as
 * IOException that keeps only the message.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpPublicKeyFile implements PublicKeyExporter, PublicKeyImporter {

    protected File file;
    protected String userId;
    /**
     * Optional: when null, setPublicKey can only write a bare public key packet, because a key
     * ring needs the private key to sign its certification.
     */
    protected PrivateKey privateKey;

    /**
     * Passphrase given to the key ring generator to protect the secret keys it builds; only the
     * public ring is written out.
     */
    private static final char[] passphrase;
    /**
     * Index 1 is the provider argument to every Bouncy Castle call. Indexes 2, 3 and 5 are the
     * algorithm names matched in getAlgorithmId. Indexes 0 and 4 are exception message texts.
     */
    private static final String strings[] = {
        PgpPublicKeyFile.decodeString(PgpPublicKeyFile.toCharBuffer("")), PgpPublicKeyFile.decodeString(PgpPublicKeyFile.toCharBuffer("")), PgpPublicKeyFile.decodeString(PgpPublicKeyFile.toCharBuffer("")), PgpPublicKeyFile.decodeString(PgpPublicKeyFile.toCharBuffer("")), PgpPublicKeyFile.decodeString(PgpPublicKeyFile.toCharBuffer("")), PgpPublicKeyFile.decodeString(PgpPublicKeyFile.toCharBuffer(""))
    };

    static {
        passphrase = PgpPublicKeyFile.decodeString(PgpPublicKeyFile.toCharBuffer("")).toCharArray();
    }


    /**
     * Only the file is required; userId and privateKey may be null.
     */
    public PgpPublicKeyFile(File file, String userId, PrivateKey privateKey) {
        setFile(file);
        setUserId(userId);
        setPrivateKey(privateKey);
    }


    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey key) {
        privateKey = key;
    }

    /**
     * Opening the FileOutputStream creates or truncates the file before anything is encoded.
     */
    public void setPublicKey(PublicKeyRecord keyRecord) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        OutputStream out = new ArmoredOutputStream(outputStream);
        try {
            if (privateKey != null) {
                writeKeyRing(keyRecord, out);
                if (!PanelProviderRegistry.flowFlag) {
                    return;
                }
            }
            writeSinglePublicKey(keyRecord, out);
        }
        catch(Exception ex) {
            // Any failure, including Bouncy Castle exceptions, is reduced to an IOException that
            // carries only the original message.
            throw new IOException(ex.getMessage());
        }
        finally {
            // The armored stream is closed before the file stream so its trailer is written while
            // the file is still open.
            IOTools.close(out);
            IOTools.close(outputStream);
        }
    }

    public PublicKeyRecord getPublicKey() throws IOException {
        InputStream inputStream = new FileInputStream(file);
        // getDecoderStream detects ASCII armor, so both armored and binary key files can be read.
        InputStream decodedStream = PGPUtil.getDecoderStream(inputStream);
        try {
            PGPPublicKeyRingCollection collection = new PGPPublicKeyRingCollection(decodedStream);
            Iterator iterator1 = collection.getKeyRings();
            do {
                if (!iterator1.hasNext()) {
                    break;
                }
                PGPPublicKeyRing keyRing = (PGPPublicKeyRing)iterator1.next();
                Iterator iterator2 = keyRing.getPublicKeys();
                do {
                    if (!iterator2.hasNext()) {
                        break;
                    }
                    PGPPublicKey key = (PGPPublicKey)iterator2.next();
                    // Keys that can only sign are skipped, and the first encryption-capable key in
                    // file order wins, whether it is a master key or a subkey.
                    if (key.isEncryptionKey()) {
                        return new PublicKeyRecord(key.getKey(strings[1]), key.getCreationTime());
                    }
                }
                while (!PanelProviderRegistry.flowFlag);
            }
            while (!PanelProviderRegistry.flowFlag);

            // Reached when no ring holds an encryption key, including an empty collection. The
            // catch below rewraps this IOException with the same message.
            throw new IOException(strings[0]);
        }
        catch(Exception ex) {
            throw new IOException(ex.getMessage());
        }
        finally {
            IOTools.close(decodedStream);
        }
    }

    /**
     * One key pair serves as both master key and subkey. The master gets the general-purpose
     * algorithm id and the subkey the encryption id, so a record matching the first name in
     * getAlgorithmId yields an RSA_GENERAL master and an RSA_ENCRYPT subkey.
     */
    private void writeKeyRing(PublicKeyRecord keyRecord, OutputStream out) throws Exception {
        KeyPair keyPair = new KeyPair(keyRecord.getKey(), privateKey);
        PGPSignatureSubpacketVector vector = null;

        PGPKeyPair masterKeyPair = new PGPKeyPair(getAlgorithmId(keyRecord.getKey().getAlgorithm(), false), keyPair, keyRecord.getCreationDate(), strings[1]);

        // Positive certification binds userId to the master key. Secret keys are protected with
        // AES-256 under the passphrase using SHA-1 checksums, and there are no hashed subpackets,
        // while the unhashed vector is null.
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
            org.bouncycastle.openpgp.PGPSignature.POSITIVE_CERTIFICATION, masterKeyPair, userId,
            org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags.AES_256, passphrase, true, null, vector,
            new SecureRandom(), strings[1]);

        generator.addSubKey(new PGPKeyPair(
            getAlgorithmId(keyRecord.getKey().getAlgorithm(), true), keyPair, keyRecord.getCreationDate(), strings[1]));

        // Only the public ring is encoded; the generator's secret ring is never produced.
        PGPPublicKeyRing publicKeyRing = generator.generatePublicKeyRing();
        publicKeyRing.encode(out);
    }

    /**
     * Uses the encryption variant of the algorithm id, the same one writeKeyRing gives its subkey.
     */
    private void writeSinglePublicKey(PublicKeyRecord keyRecord, OutputStream out) throws Exception {
        PGPPublicKey publicKey = new PGPPublicKey(
            getAlgorithmId(keyRecord.getKey().getAlgorithm(), true), keyRecord.getKey(), keyRecord.getCreationDate(), strings[1]);
        publicKey.encode(out);
    }

    /**
     * Names are compared case-insensitively. DSA uses one id for both uses, and any unmatched name
     * throws IllegalArgumentException with the name appended to the message.
     */
    private static int getAlgorithmId(String algorithm, boolean encryption) {
        if (algorithm.equalsIgnoreCase(strings[2])) {
            return encryption ? org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_ENCRYPT : org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_GENERAL;
        }
        if (algorithm.equalsIgnoreCase(strings[3])) {
            return org.bouncycastle.bcpg.PublicKeyAlgorithmTags.DSA;
        }
        if (algorithm.equalsIgnoreCase(strings[5])) {
            return encryption ? org.bouncycastle.bcpg.PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT : org.bouncycastle.bcpg.PublicKeyAlgorithmTags.ELGAMAL_GENERAL;
        }
        throw new IllegalArgumentException(strings[4] + algorithm);
    }


    private static char[] toCharBuffer(String encoded) {
        char[] buffer = encoded.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 41;
        }
        return buffer;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(final char[] buffer) {
        for (int i = 0, I = buffer.length; i < I; ++i) {
            final char[] b = buffer;
            final int offset = i;
            b[offset] ^= i % 5 == 0 ? 25 : i % 5 == 1 ? 63 : i % 5 == 2 ? 65 : i % 5 == 3 ? 117 : 41;
        }
        return new String(buffer).intern();
    }


}
