/*
 * Encodes and decodes a DataBlockCommand under codec id 5. write emits the request id as a uint32,
 * the handle through BinaryData.writeBlock, the offset as a uint64 and the length as a uint32, and
 * read takes them back in that same order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request to read a block of an open file: request id,
 * handle, offset and length ({@link DataBlockCommand}).
 */
public class DataBlockCodec implements MessageCodec2 {

    public int getId() {
        return 5;
    }

    public Class[] getMessageClasses() {
        return new Class[] {DataBlockCommand.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        DataBlockCommand request = (DataBlockCommand) command;
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getData(), out);
        UInt64.writeUInt64(request.getOffset(), out);
        UInt32.writeUInt32(request.getLength(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] handle = BinaryData.readBlock(in);
        long offset = UInt64.readUInt64(in);
        // The uint32 length is cast to int, so a value above Integer.MAX_VALUE comes out negative.
        int length = (int) UInt32.readUInt32(in);
        return new DataBlockCommand(session, id, handle, offset, length);
    }
}
