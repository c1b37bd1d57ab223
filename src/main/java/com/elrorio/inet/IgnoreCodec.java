package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the ignore message ({@link PayloadEvent}): data that the receiver drops.
 */
public final class IgnoreCodec implements MessageCodecSpec
{
    public int getMessageId()
    {
        return 2;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{PayloadEvent.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException
    {
        BinaryData.writeBlock(((PayloadEvent) message).getPayload(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException
    {
        return new PayloadEvent(session, BinaryData.readBlock(in));
    }
}
