package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Codec of the packet in which the user authentication service announces itself
 * ({@link AnnouncementEvent}: the text and its language).
 */
public final class UserAuthBannerCodec implements MessageCodecSpec {

    public int getMessageId() {
        return 53;
    }

    public Class[] getMessageClasses() {
        return new Class[]{AnnouncementEvent.class};
    }

    /**
     * Writes the name, then the message, each as a UTF-8 block. read must take them back in this
     * same order.
     */
    public void write(CommandBase command, OutputStream out) throws IOException {
        AnnouncementEvent event = (AnnouncementEvent) command;
        BinaryData.writeBlock(event.getName().getBytes(StandardCharsets.UTF_8), out);
        BinaryData.writeBlock(event.getMessage().getBytes(StandardCharsets.UTF_8), out);
    }

    /**
     * Reads the blocks in the order write sends them: the name first, then the message.
     */
    public CommandBase read(Session session, InputStream in) throws IOException {
        String name = new String(BinaryData.readBlock(in), StandardCharsets.UTF_8);
        return new AnnouncementEvent(session, name, new String(BinaryData.readBlock(in), StandardCharsets.UTF_8));
    }
}
