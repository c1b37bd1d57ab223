/*
 * Reads and writes one public key as its X.509 encoded bytes. The bytes are read without any
 * algorithm name, so getPublicKey tries the KeyFactory of each name in ALGORITHMS in turn and
 * keeps the first that accepts them. The record gets the current time, since the file stores no
 * date.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * A public key file that holds the X.509 (SubjectPublicKeyInfo) DER encoding of the key.
 */
public class X509PublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private static final String[] ALGORITHMS = {PEMPublicKeyFile.markers[3], PEMPublicKeyFile.markers[4], "EC"};

    private final File file;

    public X509PublicKeyFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Files.readAllBytes(file.toPath()));
        for (int i = 0; i < ALGORITHMS.length; i++) {
            try {
                // Any failure, including a missing provider, moves on to the next name; the method
                // throws only when all three fail.
                return new PublicKeyRecord(KeyFactory.getInstance(ALGORITHMS[i]).generatePublic(spec));
            } catch (Exception e) {
                // not a key of this algorithm
            }
        }
        throw new IOException("Not an X.509 encoded public key: " + file);
    }

    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        // Truncates an existing file before the key is encoded.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(record.getKey().getEncoded());
        } finally {
            IOTools.close(out);
        }
    }
}
