package com.elrorio.inet.hostkeys;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ArmoredKeyPairReader;
import com.elrorio.inet.RsaKeyParser2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyPairLoaderTest {

    /**
     * The ssh.com-style RSA parser on a key file made for the test: the file's text is read with a
     * hidden (empty) charset, so it stops before its markers and refuses the file.
     */
    @Test
    void rsaKeyParserStopsAtTheHiddenCharset() throws Exception {
        // The encoded private key is binary, not a text key file.
        byte[] file = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded();
        assertThrows(IllegalArgumentException.class, () -> new RsaKeyParser2().decode(file, ""));
    }

    /**
     * The private key file that the script runner sets on the connection settings is the key pair
     * that the public key sign-in asks them for: it goes to the loader, which registers its decoders
     * when it is made; the armored formats' decoders register their cipher under hidden (empty) names,
     * which the cipher registry refuses, so no loader is made.
     */
    @Test
    void settingsLoadTheirKeyFileForThePublicKeySignIn(@TempDir Path dir) throws Exception {
        // Any three bytes will do: the refusal comes before the file's content is read as a key.
        File key = Files.write(dir.resolve("id_rsa"), new byte[] {1, 2, 3}).toFile();
        SftpConnectionSettings settings = new SftpConnectionSettings("localhost", "user", null);
        settings.setKeyFile(key);
        // Asking for the key exchange is what loads the key file and makes the loader.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, settings::getKeyExchange);
        // Checks that the refusal came from the armored reader, not from some other step.
        assertTrue(Arrays.stream(refused.getStackTrace())
            .anyMatch(frame -> frame.getClassName().equals(ArmoredKeyPairReader.class.getName())));
    }
}
