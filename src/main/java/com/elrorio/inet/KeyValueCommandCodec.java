package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request to create a symbolic link: request id, the
 * link's path and its target ({@link KeyValueCommand}).
 */
public class KeyValueCommandCodec implements MessageCodec2 {

    public int getId() {
        // The message id this codec is registered under.
        return 20;
    }

    public Class[] getMessageClasses() {
        return new Class[] {KeyValueCommand.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        KeyValueCommand request = (KeyValueCommand) command;
        // Written as id, link, target; read in the same order.
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getKeyBytes(), out);
        BinaryData.writeBlock(request.getValueBytes(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        // The id is an unsigned 32-bit number, so it is held in a long.
        long id = UInt32.readUInt32(in);
        byte[] link = BinaryData.readBlock(in);
        byte[] target = BinaryData.readBlock(in);
        return new KeyValueCommand(session, id, link, target);
    }
}
