/*
 * Checks the SSH public key formats: one-line OpenSSH keys and PuTTY-style files with begin and
 * end lines, headers and Base64 key data. Each format gives back the RSA and DSA keys written to
 * it. The PuTTY reader must skip headers, including one continued onto a second line.
 * SshPublicKeyString must throw IOException on empty text, on a key blob under the wrong type
 * name, on truncated or padded blobs, and on text that is not Base64. A trailing comment after the
 * key is ignored.
 */
package com.elrorio.util.keystore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SshKeyFilesTest {

    @TempDir
    File dir;

    @Test
    void opensshAndPuttyFilesGiveBackTheStoredRsaAndDsaKeys() throws Exception {
        KeyPair[] pairs = {TestKeys.rsa(), TestKeys.dsa()};
        // Both pairs are written to the same two files, so each pass overwrites what the previous
        // one stored.
        for (KeyPair pair : pairs) {
            SshPublicKeyFile ssh = new SshPublicKeyFile(new File(dir, "id.pub"));
            ssh.setPublicKey(new PublicKeyRecord(pair.getPublic()));
            assertEquals(pair.getPublic(), ssh.getPublicKey().getKey());

            PuttyPublicKeyFile putty = new PuttyPublicKeyFile(new File(dir, "putty.pub"));
            putty.setPublicKey(new PublicKeyRecord(pair.getPublic()));
            assertEquals(pair.getPublic(), putty.getPublicKey().getKey());
        }
    }

    @Test
    void puttyFileHeadersAndContinuationLinesAreNotTakenForKeyData() throws Exception {
        KeyPair pair = TestKeys.rsa();
        File file = new File(dir, "putty.pub");
        new PuttyPublicKeyFile(file).setPublicKey(new PublicKeyRecord(pair.getPublic()));
        // The written file is read as lines so headers can be inserted after its first line.
        List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
        // The comment value ends with a backslash, which carries it on into the next line; both
        // lines are headers and neither may be read as key data.
        lines.add(1, "Comment: \"a long comment that goes on\\");
        lines.add(2, "on the next line\"");
        Files.write(file.toPath(), lines);

        assertEquals(pair.getPublic(), new PuttyPublicKeyFile(file).getPublicKey().getKey());
    }

    @Test
    void brokenOrMismatchedSshKeysAreRefused() throws Exception {
        // The formatted line is the type name, a space and the Base64 key blob, so parts[0] is the
        // type and parts[1] the blob.
        String line = SshPublicKeyString.format(TestKeys.rsa().getPublic());
        String[] parts = line.split(" ");
        byte[] blob = Base64.getDecoder().decode(parts[1]);
        // Cutting the last ten bytes leaves the blob's last field short of the length it declares.
        byte[] truncated = java.util.Arrays.copyOf(blob, blob.length - 10);
        // copyOf pads with a zero, so the blob gains one trailing byte that belongs to no field.
        byte[] trailing = java.util.Arrays.copyOf(blob, blob.length + 1);

        // An empty line, an RSA blob under the DSA type name, the truncated and padded blobs, and
        // a blob with characters outside Base64.
        String[] broken = {
                "",
                "ssh-dss " + parts[1],
                parts[0] + " " + Base64.getEncoder().encodeToString(truncated),
                parts[0] + " " + Base64.getEncoder().encodeToString(trailing),
                parts[0] + " not*base64",
        };
        for (String text : broken) {
            // The text is passed as the failure message, so a failing case can be identified.
            assertThrows(IOException.class, () -> new SshPublicKeyString(text).getPublicKey(), text);
        }
        // A comment after the key is ignored: formatting the parsed key again gives the same blob.
        assertEquals(parts[1], SshPublicKeyString.format(new SshPublicKeyString(line + " me@host").getPublicKey().getKey()).split(" ")[1]);

        File putty = new File(dir, "putty.pub");
        // The file has the begin line and the key data but no closing line, and the reader refuses
        // it.
        Files.write(putty.toPath(), ("---- BEGIN SSH2 PUBLIC KEY ----\n" + parts[1] + "\n").getBytes(StandardCharsets.US_ASCII));
        assertThrows(IOException.class, () -> new PuttyPublicKeyFile(putty).getPublicKey());
    }
}
