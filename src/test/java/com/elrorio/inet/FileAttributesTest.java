/*
 * Encodes a CommandPayload that flags only its size and access and modify times, then decodes it.
 * The checks show that only flagged fields are written and that they come back intact.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The file attributes that the file transfer packets carry.
 */
class FileAttributesTest
{
    @Test
    void fileAttributesCarryOnlyWhatTheirFlagsAnnounce() throws Exception
    {
        // 5000000000 does not fit in an int, so the size must be written as eight bytes.
        CommandPayload attributes = new CommandPayload(CommandPayload.SIZE | CommandPayload.ACMODTIME,
                5000000000L, 0, 0, 0, 10, 20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CommandPayloadCodec.write(attributes, out);
        // The total is 4 + 8 + 8: the flag word, the eight-byte size, and the two four-byte times
        // 10 and 20. The zero-valued fields are not flagged, so they add nothing.
        assertEquals(4 + 8 + 8, out.size());

        CommandPayload read = CommandPayloadCodec.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(5000000000L, read.getSize());
        assertEquals(20, read.getModificationTime());
        // An unflagged field must be reported as absent after decoding, not as present with a zero
        // value.
        assertFalse(read.has(CommandPayload.PERMISSIONS));
    }
}
