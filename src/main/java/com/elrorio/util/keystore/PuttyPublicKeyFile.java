/*
 * Reads and writes one public key as the Base64 of its SSH key blob, framed by BEGIN and END
 * lines, with SshPublicKeyString turning the blob into a key and back. Reading skips header lines
 * and joins the other lines into one Base64 text. Writing emits no headers, only the framed body
 * in lines of LINE_LENGTH characters. The file keeps no date, so a key read back always gets the
 * current time as its creation date.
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
import java.util.Base64;

/**
 * A public key file in the SSH2 form that PuTTY writes (RFC 4716): the Base64 of the SSH key
 * blob between BEGIN and END lines, after optional header lines.
 */
public class PuttyPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private static final String BEGIN = "---- BEGIN SSH2 PUBLIC KEY ----";
    private static final String END = "---- END SSH2 PUBLIC KEY ----";
    private static final int LINE_LENGTH = 64;

    private final File file;

    public PuttyPublicKeyFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            // The marker must be the very first line; a leading blank line makes the file
            // unreadable.
            if (line == null || !line.trim().equals(BEGIN)) {
                throw new IOException("Not an SSH2 public key file");
            }
            StringBuilder body = new StringBuilder();
            boolean continued = false;
            while ((line = reader.readLine()) != null && !line.trim().equals(END)) {
                // a header line holds a colon; a line ending with a backslash goes on on the next one
                boolean header = continued || line.indexOf(':') != -1;
                // A continuation line counts as a header even without a colon; e.g. a Comment
                // header ending in a backslash makes the next line a header too, and continued
                // stays set only while each header line ends with a backslash.
                continued = header && line.endsWith("\\");
                if (!header) {
                    body.append(line.trim());
                }
            }
            // The loop also stops at end of file, so a null line here means END was never seen.
            if (line == null) {
                throw new IOException("No end line in the SSH2 public key file");
            }
            return new PublicKeyRecord(SshPublicKeyString.decode(SshPublicKeyString.parseBase64(body.toString())));
        } finally {
            IOTools.close(reader);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        String body = Base64.getEncoder().encodeToString(SshPublicKeyString.encode(record.getKey()));
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(BEGIN);
            writer.newLine();
            for (int i = 0; i < body.length(); i += LINE_LENGTH) {
                // E.g. a 100-character body gives one line of 64 and one of 36; only the last line
                // may be shorter.
                writer.write(body, i, Math.min(LINE_LENGTH, body.length() - i));
                writer.newLine();
            }
            writer.write(END);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }
}
