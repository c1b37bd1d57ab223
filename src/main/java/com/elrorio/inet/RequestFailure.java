package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The peer's answer that it did a request that belongs to no channel, with the data of the answer
 * ({@link EmptyMessage} is its refusal).
 */
public class RequestFailure extends TypedPacket implements Encodable, Reply {

    public static final int MESSAGE_TYPE = 81;

    private final byte[] data;

    public static RequestFailure readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The length is whatever the stream reports as available, so a stream holding only this
        // body yields all of it.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new RequestFailure(data);
    }

    public RequestFailure(byte[] data) {
        super(MESSAGE_TYPE);
        Assert.notNull(data);
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The data follows the type with no length prefix, which is why readFrom takes the rest of
        // the stream.
        out.write(data);
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.handleRequestFailure(this);
    }
}
