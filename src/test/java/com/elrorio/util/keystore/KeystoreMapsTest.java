/*
 * Writes public-key and key-pair maps to bytes with their assemblers and reads them back. A
 * written map comes back with the same aliases, keys and creation dates, a map without entries
 * comes back empty, and input cut short makes the read throw IOException.
 */
package com.elrorio.util.keystore;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class KeystoreMapsTest {

    @Test
    void publicKeyMapComesBackWithItsAliasesKeysAndDates() throws Exception {
        KeyPair rsa = TestKeys.rsa();
        KeyPair dsa = TestKeys.dsa();
        PublicKeyMap map = new PublicKeyMap();
        // The two entries get different creation dates, so a mix-up between entries would show in
        // the dates read back.
        map.set("rsa", new PublicKeyRecord(rsa.getPublic(), new Date(1000000000000L)));
        map.set("dsa", new PublicKeyRecord(dsa.getPublic(), new Date(1200000000000L)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The map is written into memory, and the read below works on a copy of those bytes.
        PublicKeyMapAssembler.write(map, out);

        PublicKeyMap read = PublicKeyMapAssembler.read(new ByteArrayInputStream(out.toByteArray()));

        String[] aliases = read.getAliases();
        // Sorted before comparing, so the check does not depend on the order getAliases returns.
        Arrays.sort(aliases);
        assertArrayEquals(new String[]{"dsa", "rsa"}, aliases);
        assertEquals(rsa.getPublic(), read.get("rsa").getKey());
        assertEquals(dsa.getPublic(), read.get("dsa").getKey());
        assertEquals(new Date(1000000000000L), read.get("rsa").getCreationDate());
        assertEquals(new Date(1200000000000L), read.get("dsa").getCreationDate());

        // Dropping the last two bytes cuts the final entry short, which must fail with IOException
        // rather than give back a partial map.
        byte[] truncated = Arrays.copyOf(out.toByteArray(), out.size() - 2);
        assertThrows(IOException.class, () -> PublicKeyMapAssembler.read(new ByteArrayInputStream(truncated)));
    }

    @Test
    void keyPairMapWithoutEntriesComesBackEmptyAndATruncatedOneIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Even an empty map is written as a byte stream that reads back as a map with zero
        // aliases.
        KeyPairMapAssembler.write(new KeyPairMap(), out);

        assertEquals(0, KeyPairMapAssembler.read(new ByteArrayInputStream(out.toByteArray())).getAliases().length);
        // Two zero bytes are too short to be a map, so the read throws IOException.
        assertThrows(IOException.class, () -> KeyPairMapAssembler.read(new ByteArrayInputStream(new byte[2])));
    }
}
