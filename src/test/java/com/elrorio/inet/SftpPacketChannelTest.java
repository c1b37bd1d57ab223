package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The packet codec of a file transfer session: length, type and the fields
 * of the type's codec.
 */
class SftpPacketChannelTest {

    private static Session session(Connection connection) {
        Session session = new PacketCodec2Test.ByteSession(connection);
        new AbstractSessionHandler2() {
            public void handle(DispatchEvent event) {
            }
        }.registerSerializers(session, new MessageCodec2[] {new LongBytesMessageCodec2()});
        return session;
    }

    @Test
    void writesAndReadsAPacket() throws Exception {
        PacketCodec2Test.ByteConnection out = new PacketCodec2Test.ByteConnection();
        new SftpPacketChannel().sendMessage(new BytesEvent(session(out), 7, new byte[] {'a', 'b'}));
        byte[] packet = out.out.toByteArray();
        assertArrayEquals(new byte[] {0, 0, 0, 11, 13, 0, 0, 0, 7, 0, 0, 0, 2, 'a', 'b'}, packet);

        PacketCodec2Test.ByteConnection in = new PacketCodec2Test.ByteConnection();
        in.in = new ByteArrayInputStream(packet);
        BytesEvent read = (BytesEvent) new SftpPacketChannel().receiveMessage(session(in));
        assertEquals(7, read.getId());
        assertArrayEquals(new byte[] {'a', 'b'}, read.getData());
    }

    @Test
    void refusesAPacketOfAnUnknownType() {
        PacketCodec2Test.ByteConnection in = new PacketCodec2Test.ByteConnection();
        in.in = new ByteArrayInputStream(new byte[] {0, 0, 0, 5, 99, 0, 0, 0, 1});
        assertThrows(IOException.class, () -> new SftpPacketChannel().receiveMessage(session(in)));
    }

    /**
     * A length-prefixed field of a key record whose length says 1 GB while two bytes follow:
     * the reader takes what arrives and stops at its end, allocating no more than that.
     */
    @Test
    void aFieldLongerThanItsDataAllocatesOnlyWhatArrives() {
        com.sun.management.ThreadMXBean threads = (com.sun.management.ThreadMXBean) ManagementFactory.getThreadMXBean();
        LengthPrefixedReader reader = new LengthPrefixedReader(new ByteArrayInputStream(new byte[] {0x40, 0, 0, 0, 'a', 'b'}));
        long before = threads.getCurrentThreadAllocatedBytes();
        assertThrows(EOFException.class, reader::readBytes);
        assertTrue(threads.getCurrentThreadAllocatedBytes() - before < 1 << 20);
    }

    /** A big integer of no bytes, the usual encoding of zero, is read as zero. */
    @Test
    void anEmptyBigIntegerIsZero() throws IOException {
        assertEquals(BigInteger.ZERO, new LengthPrefixedReader(new ByteArrayInputStream(new byte[] {0, 0, 0, 0})).readBigInteger());
    }
}
