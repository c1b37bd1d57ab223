package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Codec of the disconnect message ({@link NoticeSender}; one that is read is a {@link CloseEvent}): the
 * reason code, its description and the description's language tag.
 */
public final class DisconnectCodec implements MessageCodecSpec
{
    /**
     * Message 1. The reason code is written as an unsigned 32-bit value.
     */
    public int getMessageId()
    {
        return 1;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{NoticeSender.class};
    }

    /**
     * Only a NoticeSender is accepted; the fields go out as reason, UTF-8 description, then
     * US-ASCII language tag.
     */
    public void write(CommandBase message, OutputStream out) throws IOException
    {
        NoticeSender notice = (NoticeSender) message;
        UInt32.writeUInt32(notice.getReasonCode(), out);
        BinaryData.writeBlock(notice.getDescription().getBytes(StandardCharsets.UTF_8), out);
        BinaryData.writeBlock(notice.getLanguageTag().getBytes(StandardCharsets.US_ASCII), out);
    }

    /**
     * A read message becomes a CloseEvent, not the NoticeSender class that write takes.
     */
    public CommandBase read(Session session, InputStream in) throws IOException
    {
        // Read in the same order that write uses.
        int reason = (int) UInt32.readUInt32(in);
        String description = new String(BinaryData.readBlock(in), StandardCharsets.UTF_8);
        return new CloseEvent(session, reason, description,
                new String(BinaryData.readBlock(in), StandardCharsets.US_ASCII));
    }
}
