package com.elrorio.inet.hostkeys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class ByteReaderTest {

    @Test
    void readsTheIdentificationLineAndLeavesThePacketBytes() throws Exception {
        InputStream in = new ByteArrayInputStream(new byte[] {'S', 'S', 'H', '\r', '\n', 0, 7, 'x', '\n', 'y'});

        assertEquals("SSH", ByteReader.readLine(in));
        assertEquals(0, in.read(), "nothing after the line is taken");
        assertEquals("\u0007x", ByteReader.readLine(in));
        assertEquals("y", ByteReader.readLine(in), "a last line without an end");
        assertNull(ByteReader.readLine(in));
    }
}
