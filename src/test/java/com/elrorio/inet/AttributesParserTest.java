/*
 * Builds a version 4 stat query through ProfileRegistry and checks the request it writes. It then
 * feeds it a version 4 attribute reply and checks that the owner flag, permission code, size and
 * modification date come out of it.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileType;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

/**
 * From protocol version 4 on, a client asks for the attributes it wants and reads them in version 4's form.
 */
class AttributesParserTest {

    @Test
    void version4AsksForSizePermissionsAndTimeAndReadsThem() throws Exception {
        FileInfoQuery stat = new ProfileRegistry(new Descriptor[] {new DescriptorV3(), new DescriptorV4()}).getSecond(4);
        stat.setFileName("/d");
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        stat.createRequest().writeTo(request);
        // The request is type 17, a four-byte zero id, the length-prefixed name "/d", then the
        // four-byte flag word 0x25, which sets bits 0, 2 and 5.
        assertArrayEquals(new byte[] {17, 0, 0, 0, 0, 0, 0, 0, 2, '/', 'd', 0, 0, 0, 0x25}, request.toByteArray());

        DirectoryListing attrs = new DirectoryListing();
        attrs.setMetadata(FileType.DIRECTORY);
        attrs.setTimestamp(42);
        // The mode 040751 (octal) combines the POSIX directory bits 040000 with the permissions
        // 0751.
        attrs.setMetadata(new FileMode(040751));
        attrs.setModifiedAt(1000);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // The four bytes 0, 0, 0, 7 go ahead of the attribute block, so that readFrom reads a
        // whole reply rather than a bare attribute set.
        reply.write(new byte[] {0, 0, 0, 7});
        attrs.write(reply);

        stat.parseAttributes(AttributesReply.readFrom(new ByteArrayInputStream(reply.toByteArray())));
        assertEquals(Boolean.TRUE, stat.getOwnerFlag());
        // The expected 751 is decimal, not the octal 0751 that the mode was built from.
        assertEquals(Integer.valueOf(751), stat.getPermissionCode());
        assertEquals(Long.valueOf(42), stat.getSize());
        // setTimestamp(42) comes back through getSize, and the modify time 1000 is taken as
        // seconds: 1000 × 1000 gives Date(1000000L) in milliseconds.
        assertEquals(new Date(1000000L), stat.getModifiedDate());
    }
}
