package com.elrorio.util.net;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PortRangeTest {

    @Test
    void allocatesEachPortOfTheRangeOnceUntilReleased() throws Exception {
        PortRange range = new PortRange(5000, 5002);
        assertEquals(5000, range.allocatePort());
        assertEquals(5001, range.allocatePort());
        assertEquals(5002, range.allocatePort());
        assertThrows(PortRange.AllocationException.class, range::allocatePort);

        range.releasePort(5001);
        assertEquals(5001, range.allocatePort());
    }

    @Test
    void newBoundsKeepTheAllocatedPortsThatFallWithinThem() throws Exception {
        PortRange range = new PortRange(5000, 5003);
        range.allocatePort();
        range.allocatePort();
        range.allocatePort();

        range.setLowerBound(5001);
        assertEquals(5003, range.allocatePort());
        assertThrows(PortRange.AllocationException.class, range::allocatePort);
    }
}
