/*
 * Codec with message id 0x02 for PayloadEvent: writing emits the event's payload as one data
 * block.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PayloadCodec implements MessageCodecSpec {

    private static final byte[] EMPTY_BYTES = new byte[0];

    public int getMessageId() {
        return 0x02;
    }

    public Class[] getMessageClasses() {
        return new Class[] {
            PayloadEvent.class,
        };
    }

    public void write(final CommandBase command, final OutputStream out) throws IOException {
        final PayloadEvent event = (PayloadEvent) command;
        BinaryData.writeBlock(event.getPayload(), out);
    }

    /**
     * Consumes no bytes from the stream; the event always gets the shared zero-length EMPTY_BYTES
     * array, whatever write produced.
     */
    public CommandBase read(final Session session, final InputStream in) throws IOException {
        return new PayloadEvent(session, EMPTY_BYTES);
    }
}
