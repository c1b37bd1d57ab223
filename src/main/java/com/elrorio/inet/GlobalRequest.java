/*
 * Holds a connection-level request: its ASCII name, whether a reply is wanted, and its raw data.
 * readFrom and writeTo use the same order after the type byte: a length-prefixed name, one
 * boolean, then the data with no length prefix.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Request of a connection that belongs to no channel: its name, whether the peer must reply, and its data.
 */
public class GlobalRequest extends TypedPacket implements Encodable {

    /**
     * Message type written first by TypedPacket.writeTo.
     */
    public static final int MESSAGE_TYPE = 80;

    private final String requestName;
    private final boolean wantReply;
    private final byte[] data;

    public static GlobalRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String requestName = new String(BinaryData.readBlockStrict(in), StandardCharsets.US_ASCII);
        boolean wantReply = BooleanCodec.readBit(in);
        // The data has no length on the wire, so the count reported by in.available() is taken as
        // all of it. The stream must therefore hold just the rest of this one message.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new GlobalRequest(requestName, wantReply, data);
    }

    public GlobalRequest(String requestName, boolean wantReply, byte[] data) {
        super(MESSAGE_TYPE);
        Assert.notNull(requestName);
        Assert.notNull(data);
        this.requestName = requestName;
        this.wantReply = wantReply;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Written after the type that super.writeTo emitted, in the order readFrom expects.
        BinaryData.writeBlockChecked(requestName.getBytes(StandardCharsets.US_ASCII), out);
        BooleanCodec.writeBit(wantReply, out);
        // Written raw, with no length prefix, so it must be the last field of the message.
        out.write(data);
    }

    public String getRequestName() {
        return requestName;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        // Double dispatch: the visitor's handleGlobalRequest runs with this request.
        visitor.handleGlobalRequest(this);
    }
}
