/*
 * Checks that PortRange hands out each port of its range once, from the lower bound upward, until
 * it is released. It also checks that raising the lower bound keeps the ports still inside the
 * range allocated, and that the XML delegate writes both bounds so the deserializer rebuilds the
 * range.
 */
package com.elrorio.util.net;

import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class PortRangeTest {

    @Test
    void allocatesEachPortOfTheRangeOnceUntilReleased() throws Exception {
        // Both bounds are included, so the range holds the three ports 5000, 5001 and 5002.
        PortRange range = new PortRange(5000, 5002);
        assertEquals(5000, range.allocatePort());
        assertEquals(5001, range.allocatePort());
        assertEquals(5002, range.allocatePort());
        // All three ports are taken, so a fourth allocation throws AllocationException.
        assertThrows(PortRange.AllocationException.class, range::allocatePort);

        range.releasePort(5001);
        // The released port is the only free one, so it is handed out again.
        assertEquals(5001, range.allocatePort());
    }

    @Test
    void newBoundsKeepTheAllocatedPortsThatFallWithinThem() throws Exception {
        PortRange range = new PortRange(5000, 5003);
        range.allocatePort();
        range.allocatePort();
        range.allocatePort();

        // Ports 5000 to 5002 are allocated; moving the lower bound to 5001 drops 5000, keeps 5001
        // and 5002 allocated and leaves only 5003 free.
        range.setLowerBound(5001);
        assertEquals(5003, range.allocatePort());
        assertThrows(PortRange.AllocationException.class, range::allocatePort);
    }

    @Test
    void delegateWritesTheBoundsThatTheXmlSerializerReadsBack() throws Exception {
        // The delegate is registered with the serializer before serialize is called.
        XMLSerializer.registerDelegate(new PortRange.Delegate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerializer serializer = new XMLSerializer(out);
        serializer.serialize(new PortRange(2000, 2010));
        // The stream is closed before its bytes are read, so everything written is in out.
        serializer.close();

        PortRange read = (PortRange) new XMLDeserializer(new ByteArrayInputStream(out.toByteArray())).deserialize();
        assertEquals(2000, read.getLowerBound());
        assertEquals(2010, read.getUpperBound());
    }
}
