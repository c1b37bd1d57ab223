/*
 * Translates message 91 between a stream and a RangedDataMessage. The four unsigned 32-bit fields
 * are written from getId, getSequence, getOffset and getLength, and read back in that same order
 * as recipient channel, sender channel, initial window and maximum packet size. The channel type's
 * trailing data is kept as raw bytes.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the channel open confirmation message ({@link RangedDataMessage}): the recipient and the
 * sender channel, the initial window size, the maximum packet size, and the channel type's data.
 */
public final class ChannelOpenConfirmationCodec implements MessageCodecSpec
{
    public int getMessageId()
    {
        return 91;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{RangedDataMessage.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException
    {
        RangedDataMessage confirmation = (RangedDataMessage) message;
        UInt32.writeUInt32(confirmation.getId(), out);
        UInt32.writeUInt32(confirmation.getSequence(), out);
        UInt32.writeUInt32(confirmation.getOffset(), out);
        UInt32.writeUInt32(confirmation.getLength(), out);
        // The payload is written with no length prefix, so on reading it is recognized only as
        // whatever follows the four numbers.
        out.write(confirmation.getPayload());
    }

    public CommandBase read(Session session, InputStream in) throws IOException
    {
        long recipient = UInt32.readUInt32(in);
        long sender = UInt32.readUInt32(in);
        long window = UInt32.readUInt32(in);
        long packetSize = UInt32.readUInt32(in);
        // Everything left in the stream becomes the payload, so the stream must end where the
        // message ends; an empty remainder gives an empty payload.
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read())
        {
            rest.write(b);
        }
        return new RangedDataMessage(session, recipient, sender, window, packetSize, rest.toByteArray());
    }
}
