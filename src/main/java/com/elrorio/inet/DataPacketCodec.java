/*
 * Codec with id 102 for BinaryChannelPacket. write emits the packet id as a 32-bit unsigned value
 * followed by the payload as a block. read takes the same two fields in the same order and builds
 * a packet tied to the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacketCodec
        implements MessageCodec2
{
    public int getId()
    {
        return 102;
    }

    public Class[] getMessageClasses()
    {
        return new Class[] { BinaryChannelPacket.class };
    }

    public void write(AbstractDataCommand command,
                      OutputStream out)
            throws IOException
    {
        // Any command other than a BinaryChannelPacket fails this cast with ClassCastException;
        // getMessageClasses lists only that class.
        BinaryChannelPacket packet = (BinaryChannelPacket)command;
        UInt32.writeUInt32(packet.getId(), out);
        BinaryData.writeBlock(packet.getPayload(), out);
    }

    public AbstractDataCommand read(Session session,
                         InputStream in)
            throws IOException
    {
        long channel = UInt32.readUInt32(in);
        byte[] data = BinaryData.readBlock(in);
        return new BinaryChannelPacket(session, channel, data);
    }
}
