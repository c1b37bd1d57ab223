package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * The peer's refusal of a request that belongs to no channel.
 */
public class RequestFailure extends TypedPacket implements Encodable {

    public static final int MESSAGE_TYPE = 82;

    public static RequestFailure readFrom(InputStream in) {
        Assert.notNull(in);
        return new RequestFailure();
    }

    public RequestFailure() {
        super(MESSAGE_TYPE);
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.handleRequestFailure(this);
    }
}
