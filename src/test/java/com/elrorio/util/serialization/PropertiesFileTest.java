/*
 * Checks that PropertiesFile encrypts the values of the named keys when it writes and decrypts
 * them when it reads. Other values are written as they are, and the caller's Properties object is
 * not changed. Reading with a different key throws IOException instead of returning wrong values.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.crypto.StringCrypter;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class PropertiesFileTest {

    /**
     * A 16-byte key for the Blowfish crypter.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    void encryptedKeysAreStoredEncryptedAndComeBackPlain() throws Exception {
        MemorySource memory = new MemorySource();
        Properties properties = new Properties();
        properties.setProperty("host", "example.org");
        properties.setProperty("password", "s3cret");
        // The trailing argument names the keys whose values are encrypted; here only password.
        new PropertiesFile(memory, StringCrypter.createBlowfishCrypter(KEY), "password").write(properties);

        Properties stored = new Properties();
        // The stored bytes are loaded as ordinary properties, which shows what actually went into
        // the source.
        InputStream in = memory.getInputStream();
        stored.load(in);
        in.close();
        assertEquals("example.org", stored.getProperty("host"));
        // Only the named key is stored changed; the host value above is stored as it is.
        assertNotEquals("s3cret", stored.getProperty("password"));
        assertEquals("s3cret", properties.getProperty("password"), "the caller's properties are left as they were");

        // A new instance with the same key reads back exactly the original properties.
        assertEquals(properties, new PropertiesFile(memory, StringCrypter.createBlowfishCrypter(KEY), "password").read());

        byte[] otherKey = KEY.clone();
        // Flipping the lowest bit of one key byte gives a different key, and the read then fails
        // with IOException.
        otherKey[3] ^= 1;
        assertThrows(IOException.class,
                () -> new PropertiesFile(memory, StringCrypter.createBlowfishCrypter(otherKey), "password").read());
    }
}
