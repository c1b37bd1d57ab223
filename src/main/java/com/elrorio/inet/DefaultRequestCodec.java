package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the channel request of type {@link TextMessage#label}, whose data is one string: the
 * {@link TextMessage}.
 */
public final class DefaultRequestCodec implements RequestCodec {

    /**
     * The type string is the one the message itself names, so the codec and the message cannot
     * disagree.
     */
    public String getRequestType() {
        return TextMessage.label;
    }

    public Class[] getRequestClasses() {
        return new Class[]{TextMessage.class};
    }

    /**
     * Only a TextMessage may be passed; any other command fails on the cast.
     */
    public void write(CommandBase command, OutputStream out) throws IOException {
        BinaryData.writeBlock(((TextMessage) command).getPayload(), out);
    }

    /**
     * The channel and want-reply flag come from the surrounding request; the body holds just the
     * one string block.
     */
    public CommandBase read(Session session, long channel, boolean wantReply, InputStream in) throws IOException {
        return new TextMessage(session, channel, wantReply, BinaryData.readBlock(in));
    }
}
