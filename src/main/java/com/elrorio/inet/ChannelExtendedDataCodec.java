/*
 * Translates message 95 between a stream and a RangedDataCommand: two unsigned 32-bit values, the
 * recipient channel and then the data type code, followed by the data block.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the channel extended data message ({@link RangedDataCommand}): the recipient channel,
 * the data type and the data.
 */
public final class ChannelExtendedDataCodec implements MessageCodecSpec
{
    public int getMessageId()
    {
        return 95;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{RangedDataCommand.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException
    {
        // Any other message class fails this cast; getMessageClasses lists only RangedDataCommand.
        RangedDataCommand command = (RangedDataCommand) message;
        UInt32.writeUInt32(command.getFirst(), out);
        UInt32.writeUInt32(command.getSecond(), out);
        BinaryData.writeBlock(command.getData(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException
    {
        long channel = UInt32.readUInt32(in);
        long type = UInt32.readUInt32(in);
        return new RangedDataCommand(session, channel, type, BinaryData.readBlock(in));
    }
}
