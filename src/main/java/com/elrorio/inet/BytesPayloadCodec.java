/*
 * Serializes a TextCommand under codec id 19 as an unsigned 32-bit channel id followed by a data
 * block. It reads those two fields back in the same order to build a new TextCommand bound to the
 * given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesPayloadCodec implements MessageCodec2 {

    public int getId() {

        return 19;
    }

    public Class[] getMessageClasses() {

        return new Class[] {TextCommand.class};
    }

    /**
     * The cast accepts only TextCommand; any other AbstractDataCommand passed here throws
     * ClassCastException before anything is written.
     */
    public void write(AbstractDataCommand command, OutputStream out) throws IOException {

        TextCommand spec = (TextCommand)command;
        UInt32.writeUInt32(spec.getId(), out);
        BinaryData.writeBlock(spec.getData(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {

        long channelId = UInt32.readUInt32(in);
        byte[] data = BinaryData.readBlock(in);
        return new TextCommand(session, channelId, data);
    }
}
