package com.elrorio.inet;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A change of permissions from version 4 on sends the attributes of version 4 (type byte after the flags).
 */
class ApSessionFactoryTest {

    @Test
    void version4ChangesPermissionsWithVersion4Attributes() throws Exception {
        // getThird(4) gives the protocol version 4 form of the permissions request.
        ReplyCodeValidator chmod = new ProfileRegistry(new Descriptor[] {new DescriptorV3(), new DescriptorV4()}).getThird(4);
        chmod.setName("/f");
        // The digits are taken as octal: 0751 is 7*64 + 5*8 + 1 = 489, which is 0x1e9.
        chmod.setCode(751);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        chmod.buildRequest().writeTo(out);
        // The packet opens with type byte 9, request id 0 and the path as a four-byte length and
        // its bytes.
        assertArrayEquals(new byte[] {9, 0, 0, 0, 0, 0, 0, 0, 2, '/', 'f',
                0, 0, 0, 4,              // permissions only
                5,                       // type: unknown
                0, 0, 1, (byte) 0xe9},  // 0751
                out.toByteArray());
    }
}
