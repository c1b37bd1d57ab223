/*
 * Round-trip tests of SessionInfo's binary form: write emits a 32-bit flag word and then only the
 * fields whose flags are set, and read parses that form, so writing what was read reproduces the
 * input bytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileMode;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The file attributes of the file transfer protocol: the flag word names the fields that follow.
 */
class SessionInfoTest {

    @Test
    void writesOnlyTheFieldsSetAndReadsThemBack() throws Exception {
        SessionInfo info = new SessionInfo();
        // Fills the 8-byte field that the flag's 0x01 bit marks as present.
        info.setTimestamp(0x0102030405L);
        info.setMetadata(new FileMode(0644));
        info.setModifiedAt(1000);
        info.putAttribute("x", new byte[] {9});

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        info.write(out);
        byte[] bytes = out.toByteArray();
        // Flag word 0x8000000d is 0x01 + 0x04 + 0x08 plus the top bit; 0644 octal is 420, 0x01a4;
        // 1000 is 0x03e8; the extended part is a count of 1, then a length-prefixed name and
        // value.
        assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 0x0d,   // size, permissions, times, extended
                0, 0, 0, 1, 2, 3, 4, 5,                          // size
                0, 0, 1, (byte) 0xa4,                            // permissions
                0, 0, 0, 0, 0, 0, 3, (byte) 0xe8,                // access, modification time
                0, 0, 0, 1, 0, 0, 0, 1, 'x', 0, 0, 0, 1, 9}, bytes);

        ByteArrayOutputStream again = new ByteArrayOutputStream();
        SessionInfo.read(new ByteArrayInputStream(bytes)).write(again);
        assertArrayEquals(bytes, again.toByteArray());
    }

    @Test
    void readsTheUserAndGroupIds() throws Exception {
        // Flag 2 alone: only the two 32-bit ids, 5 and 6, follow, and they survive the round trip.
        byte[] bytes = {0, 0, 0, 2, 0, 0, 0, 5, 0, 0, 0, 6};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SessionInfo.read(new ByteArrayInputStream(bytes)).write(out);
        assertArrayEquals(bytes, out.toByteArray());
    }
}
