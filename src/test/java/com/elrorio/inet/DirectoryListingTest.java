/*
 * Writes a version 4 attribute set with every field filled, and checks its leading flag word and
 * type byte. It then reads the bytes back and writes the parsed copy again. The final
 * byte-for-byte match shows that write and readFrom agree on which fields follow each flag, and in
 * what order.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.AccessEntry;
import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileType;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The file attributes of protocol version 4 on: the flag word names the fields that follow the type.
 */
class DirectoryListingTest {

    @Test
    void writesTheFieldsSetUnderTheirFlagsAndReadsThemBack() throws Exception {
        DirectoryListing info = new DirectoryListing();
        info.setMetadata(FileType.DIRECTORY);
        info.setTimestamp(7);
        info.setOwnerName("u");
        info.setGroupName("g");
        // setMetadata has two overloads: the FileType call sets the type byte, which comes back
        // through getMetadata2, and the FileMode call sets the mode, which comes back through
        // getMetadata.
        info.setMetadata(new FileMode(0755));
        info.setModifiedAt(1000);
        info.setPermissions(5);
        info.setEntries(new AccessEntry[] {new AccessEntry(0, 0, 1, "u")});

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        info.write(out);
        // The first four bytes are the flag word 0x000001e5, which sets bits 0, 2, 5, 6, 7 and 8,
        // and the fifth byte is the type 2.
        byte[] bytes = out.toByteArray();
        // size, permissions, modify time, acl, owner/group, subsecond times
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xe5, 2}, java.util.Arrays.copyOf(bytes, 5));

        // readFrom's declared result is cast back to DirectoryListing to reach its getters.
        DirectoryListing back = (DirectoryListing) DirectoryListing.readFrom(new ByteArrayInputStream(bytes));
        assertEquals(FileType.DIRECTORY, back.getMetadata2());
        assertEquals("g", back.getGroupName());
        assertEquals(0755, back.getMetadata().getValue());
        assertEquals(5, back.getPermissions());
        assertEquals("u", back.getEntries()[0].getWho());
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        back.write(again);
        // Rewriting the parsed copy must reproduce the original bytes, so no field is lost or
        // reordered on the way through.
        assertArrayEquals(bytes, again.toByteArray());
    }
}
