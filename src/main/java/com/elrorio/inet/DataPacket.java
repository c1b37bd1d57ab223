/*
 * A Message of type 103 that holds the bytes of a read reply. readFrom builds it from a request id
 * and a strict data block, and writeTo writes what Message writes, then the data block.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reply of the file transfer server that carries the data read from an
 * open file.
 */
public class DataPacket extends Message {

    public static final int TYPE = 103;

    private final byte[] data;

    public static Message readFrom(InputStream in) throws IOException {
        long id = UInt32.readUInt32Safe(in);
        Message message = new DataPacket(BinaryData.readBlockStrict(in));
        // The request id is set after construction because the constructor takes only the data.
        message.setRequestId(id);
        return message;
    }

    public DataPacket(byte[] data) {
        super(TYPE);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeBlockChecked(data, out);
    }
}
