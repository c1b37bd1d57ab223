/*
 * Encodes and decodes the close-handle request as an unsigned 32-bit request id followed by the
 * handle as a length-prefixed block, turning it into a HexDataEvent on read.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request to close a handle: request id and handle
 * ({@link HexDataEvent}).
 */
public class CloseRequestCodec implements MessageCodec2 {

    /**
     * Message number by which this codec is picked for the close request.
     */
    public int getId() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[] {HexDataEvent.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        HexDataEvent request = (HexDataEvent) command;
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getData(), out);
    }

    /**
     * Reads in the order write emits: request id first, then the handle block.
     */
    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] handle = BinaryData.readBlock(in);
        return new HexDataEvent(session, id, handle);
    }
}
