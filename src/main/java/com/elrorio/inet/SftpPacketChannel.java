package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The packet codec of a file transfer session: each packet is its length,
 * its type and the fields that the session's {@link MessageCodec2} for the
 * type writes and reads.
 */
public class SftpPacketChannel {

    /**
     * Writes a message to the session's connection.
     * @param message the message
     * @throws IOException if no codec writes the message's class, or on a write error
     */
    public void sendMessage(AbstractDataCommand message) throws IOException {
        Session session = message.getSession();
        // Session options map a message class to its codec for sending, and a type Integer to its
        // codec for receiving.
        MessageCodec2 codec = (MessageCodec2) session.getOption(message.getClass());
        if (codec == null) {
            throw new IOException(message.getClass().getName());
        }

        // The packet is built in memory first so that its length is known before any byte reaches
        // the connection.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        UnsignedByte.writeByte(codec.getId(), packet);
        codec.write(message, packet);

        OutputStream out = session.getConnection().getOutputStream();
        // The lock keeps one packet's length and body together when several threads send through
        // this channel.
        synchronized (this) {
            UInt32.writeUInt32(packet.size(), out);
            packet.writeTo(out);
            out.flush();
        }
    }

    /**
     * Reads the next message from the session's connection.
     * @param session the session
     * @return the message
     * @throws IOException if no codec reads the packet's type, or on a read error
     */
    public AbstractDataCommand receiveMessage(Session session) throws IOException {
        InputStream in = session.getConnection().getInputStream();
        long length = UInt32.readUInt32(in);
        // A length above Integer.MAX_VALUE cannot fit in one array.
        if (length > Integer.MAX_VALUE) {
            throw new IOException(Long.toString(length));
        }
        byte[] packet = in.readNBytes((int) length);
        // readNBytes returns fewer bytes only at the end of the stream.
        if (packet.length < length) {
            throw new EOFException();
        }

        InputStream data = new ByteArrayInputStream(packet);
        // The first byte of the packet is its type.
        int type = UnsignedByte.readByte(data);
        MessageCodec2 codec = (MessageCodec2) session.getOption(Integer.valueOf(type));
        if (codec == null) {
            throw new IOException(Integer.toString(type));
        }
        // The codec reads from the packet buffer alone, so it cannot read past the packet's end.
        return codec.read(session, data);
    }
}
