/*
 * Frames manager messages on a session's connection. Each packet is a four-byte length followed by
 * a one-byte type, a four-byte id and the body from the message's assembler. Session options map
 * each message class to its assembler for writing and each type number, as an Integer, for
 * reading. An unregistered incoming type becomes a ManagerMsgUnknown. Separate locks guard the two
 * buffers, so one write and one read can run at once while writes are serialised.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.UInt32;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel {

    public void writeMessage(ManagerMsg message) throws IOException {
        synchronized (outgoingBuffer) {
            ManagerMsgAssembler assembler = (ManagerMsgAssembler)message.getSession().getOption(message.getClass());
                // leave extra room for 32-bit packet length
            if (assembler == null) {
                    throw new IOException(messageParts[0]);
                }
            // The buffer is reused between calls, so it is cleared and its first HEADER_SIZE bytes
            // are reserved for the length before type, id and body follow.
            outgoingBuffer.reset();
            outgoingBuffer.setLength(HEADER_SIZE);
            outgoingBufferOut.setIndex(HEADER_SIZE);
            UnsignedByte.writeByte(assembler.getMessageType(), outgoingBufferOut);
            UInt32.writeUInt32(message.getId(), outgoingBufferOut);
            assembler.store(message, outgoingBufferOut);
                // write the packet length, then send the packet
            outgoingBufferOut.reset();
            // The length excludes the header itself: type byte, id and a 10-byte body give 1 + 4 +
            // 10 = 15, and 19 bytes are sent.
            UInt32.writeUInt32((long) (outgoingBuffer.getLength() - HEADER_SIZE), (OutputStream) outgoingBufferOut);
            OutputStream out = message.getSession().getConnection().getOutputStream();
            out.write(outgoingBuffer.getBuffer(), 0, outgoingBuffer.getLength());
            // Flushing pushes the whole packet out before the lock is released.
            out.flush();
        }
    }

    public ManagerMsg readMessage(Session session) throws IOException {
        synchronized (incomingBuffer) {
            // read message from stream
            InputStream in = session.getConnection().getInputStream();
            // A 32-bit value above Integer.MAX_VALUE turns negative in this cast, and the check
            // below rejects it along with anything over 1 GiB.
            int length = (int)UInt32.readUInt32(in);
            if (length < 0 || length > MAX_PACKET_LENGTH)
                throw new IOException(messageParts[1] + length);
            incomingBuffer.reset();
            // The incoming buffer receives only the packet body, without the length prefix.
            IOTools.read(incomingBuffer, length, in);
            incomingBufferIn.reset();
            int type = UnsignedByte.readByte(incomingBufferIn);
            long id = UInt32.readUInt32(incomingBufferIn);
            // restore it, if possible
            ManagerMsgAssembler assembler = (ManagerMsgAssembler)session.getOption(new Integer(type));
            // Without an assembler, the body starts after the type byte and four-byte id, at
            // offset HEADER_SIZE + 1 = 5, and its length is the packet length minus 5.
            return assembler != null ? assembler.restore(session, id, incomingBufferIn) :
                    new ManagerMsgUnknown(session, id, type, incomingBuffer.getBuffer(), HEADER_SIZE + 1,
                                                                        incomingBuffer.getLength() - HEADER_SIZE - 1);
        }
    }

    private final Buffer incomingBuffer = new Buffer(256);
    private final Buffer outgoingBuffer = new Buffer(256);
    private final BufferInputStream incomingBufferIn = new BufferInputStream(incomingBuffer);
    private final BufferOutputStream outgoingBufferOut = new BufferOutputStream(outgoingBuffer);
    private static final String[] messageParts = new String[] {
            decrypt(prepare("")),
            decrypt(prepare(""))};

    private static final int HEADER_SIZE = 4;
    private static final int DEFAULT_BUFFER_SIZE = 256;
    private static final int MAX_PACKET_LENGTH = 1 * 1024 * 1024 * 1024; // 1Gb

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 107;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
