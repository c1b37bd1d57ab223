package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Transport message that answers a channel request the peer granted; its value is the recipient
 * channel. {@link ChannelSuccessCodec} writes and reads it.
 */
public final class ChannelSuccessEvent extends CommandBase {

    /**
     * Handler of {@link ChannelSuccessEvent}s.
     */
    public interface Handler extends EventHandler {
        void onChannelSuccess(ChannelSuccessEvent event);
    }

    /**
     * Recipient channel number, unsigned 32-bit, so it is held in a long.
     */
    private final long value;

    public ChannelSuccessEvent(Session session, long value) {
        super(session);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String getName() {
        // The name is the simple class name, "ChannelSuccessEvent".
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return Long.toString(value);
    }

    /**
     * The cast requires that the event is dispatched only to ChannelSuccessEvent.Handler
     * instances; any other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onChannelSuccess(this);
    }
}
