package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A received message whose number no codec of the session reads; it keeps
 * the payload as it came. The session answers it with an {@link OffsetEvent}
 * that names its sequence number.
 */
public class UnknownMessage extends CommandBase {

    private final byte[] payload;

    /**
     * Creates the message.
     * @param session the session it arrived on
     * @param payload the payload, starting with the message number
     */
    public UnknownMessage(Session session, byte[] payload) {
        super(session);
        Assert.notNull(payload);
        this.payload = payload;
    }

    /**
     * Returns the message number.
     * @return the first byte of the payload
     */
    @Override
    public String getName() {
        return payload.length == 0 ? "" : Integer.toString(payload[0] & 0xff);
    }

    /**
     * Returns the length of the payload.
     * @return the length
     */
    @Override
    public String getParametersString() {
        return Integer.toString(payload.length);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((OffsetRequestHandler) handler).onEvent(this);
    }
}
