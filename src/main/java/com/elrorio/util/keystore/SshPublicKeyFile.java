/*
 * Stores one public key as a single OpenSSH-style text line, leaving parsing and formatting to
 * SshPublicKeyString.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A public key file in the one-line form of OpenSSH (see {@link SshPublicKeyString}).
 */
public class SshPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private final File file;

    public SshPublicKeyFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            // Only the first line is read. An empty file yields null, which SshPublicKeyString
            // rejects with an IOException, and any later lines are ignored.
            return new SshPublicKeyString(reader.readLine()).getPublicKey();
        } finally {
            IOTools.close(reader);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            // The line holds only the type and the Base64 blob, so neither a comment from a file
            // read earlier nor the record's date is kept.
            writer.write(SshPublicKeyString.format(record.getKey()));
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }
}
