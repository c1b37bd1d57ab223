/*
 * Codec for message id 16, tied to ExtendedBindCommand. Both write and read use a 32-bit request
 * id followed by the path as a length-prefixed block, so the two must change together.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request to resolve a path: request id and path
 * ({@link ExtendedBindCommand}).
 */
public class ExtendedMessageCodec implements MessageCodec2 {

    public int getId() {
        return 16;
    }

    public Class[] getMessageClasses() {
        return new Class[] {ExtendedBindCommand.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        ExtendedBindCommand request = (ExtendedBindCommand) command;
        UInt32.writeUInt32(request.getId(), out);
        // The path goes out as the raw bytes kept in the command and is not re-encoded from a
        // string.
        BinaryData.writeBlock(request.getData(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] path = BinaryData.readBlock(in);
        return new ExtendedBindCommand(session, id, path);
    }
}
