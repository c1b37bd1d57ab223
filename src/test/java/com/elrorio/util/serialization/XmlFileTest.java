/*
 * Round-trips a map through XmlFile, both on a plain in-memory source and through an
 * EncipheredSource that encrypts the stored bytes. The plain text must not show in the encrypted
 * bytes, the data comes back only with the same key, and truncated, non-XML or empty content makes
 * read throw IOException.
 */
package com.elrorio.util.serialization;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class XmlFileTest {

    /**
     * Blowfish works on 8-byte blocks, so CBC mode needs the 8-byte IV below; the key is 16 bytes.
     */
    private static final String CIPHER = "Blowfish/CBC/PKCS5Padding";
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "8 bytes!".getBytes(StandardCharsets.US_ASCII);

    /**
     * A new map is built on each call, so the round trip is checked by equality, not by identity.
     */
    private static Map<String, Object> data() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", "secret value");
        // The list mixes Integer, String and Long; equals tells 3L from 3, so the values must come
        // back as the same types.
        data.put("list", new ArrayList<Object>(Arrays.asList(1, "two", 3L)));
        return data;
    }

    /**
     * Reads everything currently stored in the source and closes the stream even if reading fails.
     */
    private static byte[] bytes(DataSource source) throws IOException {
        InputStream in = source.getInputStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the source's content with the given bytes.
     */
    private static void put(MemorySource source, byte[] data) throws IOException {
        OutputStream out = source.getOutputStream();
        out.write(data);
        out.close();
    }

    @Test
    void xmlFileGivesBackWhatItStored() throws Exception {
        MemorySource memory = new MemorySource();
        XmlFile<Map<String, Object>> file = new XmlFile<Map<String, Object>>(memory);
        // An empty memory source holds nothing, so the file is not available.
        assertFalse(file.isAvailable());

        file.write(data());

        assertTrue(file.isAvailable());
        assertEquals(data(), file.read());
    }

    @Test
    void encipheredFileHidesTheDataAndGivesItBackOnlyWithItsKey() throws Exception {
        MemorySource memory = new MemorySource();
        // The enciphered source wraps the memory source, so memory holds only the encrypted bytes.
        new XmlFile<Object>(new EncipheredSource(memory, CIPHER, KEY, IV, null)).write(data());

        // ISO-8859-1 turns each byte into one character, so the raw bytes can be searched for the
        // plain value.
        assertFalse(new String(bytes(memory), StandardCharsets.ISO_8859_1).contains("secret value"));
        // A second source built with the same cipher, key and IV decrypts what the first one
        // wrote.
        assertEquals(data(), new XmlFile<Object>(new EncipheredSource(memory, CIPHER, KEY, IV, null)).read());

        byte[] otherKey = KEY.clone();
        // Flipping the lowest bit of the first key byte gives a different key, and reading with it
        // throws IOException.
        otherKey[0] ^= 1;
        assertThrows(IOException.class,
                () -> new XmlFile<Object>(new EncipheredSource(memory, CIPHER, otherKey, IV, null)).read());
    }

    @Test
    void corruptedOrForeignFilesAreRefused() throws Exception {
        MemorySource memory = new MemorySource();
        new XmlFile<Object>(memory).write(data());
        byte[] stored = bytes(memory);
        // Half of a valid file, text that is not XML, and no bytes at all.
        List<byte[]> broken = Arrays.asList(
                Arrays.copyOf(stored, stored.length / 2),
                "not xml at all".getBytes(StandardCharsets.US_ASCII),
                new byte[0]);

        for (byte[] content : broken) {
            // Each case overwrites the stored content, and a fresh XmlFile must refuse it; the
            // content is given as the failure message.
            put(memory, content);
            assertThrows(IOException.class, () -> new XmlFile<Object>(memory).read(), new String(content, StandardCharsets.ISO_8859_1));
        }
    }
}
