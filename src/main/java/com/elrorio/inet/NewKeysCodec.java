package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the {@link BareEvent} that switches a direction to the new keys:
 * a message without fields.
 */
public final class NewKeysCodec implements MessageCodecSpec {

    public int getMessageId() {
        // The message number that this codec reads.
        return 21;
    }

    public Class[] getMessageClasses() {
        return new Class[] {BareEvent.class};
    }

    /**
     * The message has no fields, so only its number is written.
     */
    public void write(CommandBase message, OutputStream out) throws IOException {
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        // Reads no bytes and builds a new message each time.
        return new BareEvent(session);
    }
}
