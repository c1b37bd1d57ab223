package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request for the attributes of an open file: request id and handle ({@link HandleStatRequest}).
 */
public class HandleStatRequestCodec implements MessageCodec2 {

    /**
     * Must match HandleStatMessage.TYPE.
     */
    public int getId() {
        return 8;
    }

    public Class[] getMessageClasses() {
        return new Class[] {HandleStatRequest.class};
    }

    /**
     * The request id, then the handle as a length-prefixed block; read keeps this order.
     */
    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        HandleStatRequest request = (HandleStatRequest) command;
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getData(), out);
    }

    /**
     * The type byte has already been read by the caller.
     */
    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] data = BinaryData.readBlock(in);
        return new HandleStatRequest(session, id, data);
    }
}
