package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the debug message ({@link ExchangeEvent}): whether to show it, the message and its
 * language tag.
 */
public final class DebugCodec implements MessageCodecSpec
{
    public int getMessageId()
    {
        return 4;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{ExchangeEvent.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException
    {
        ExchangeEvent event = (ExchangeEvent) message;
        BooleanCodec.writeBit(event.isFlag(), out);
        BinaryData.writeBlock(event.getFirstData(), out);
        BinaryData.writeBlock(event.getSecondData(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException
    {
        boolean flag = BooleanCodec.readBit(in);
        byte[] message = BinaryData.readBlock(in);
        return new ExchangeEvent(session, flag, message, BinaryData.readBlock(in));
    }
}
