package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A transport message with two numbers, an offset and a length;
 * {@link OffsetLengthSerializer} writes and reads it.
 */
public final class OffsetLengthMessage extends CommandBase {

    /**
     * Handler of {@link OffsetLengthMessage}s.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the message.
         * @param message the message
         */
        void onOffsetLength(OffsetLengthMessage message);
    }

    private final long offset;
    private final long length;

    /**
     * Creates the message.
     * @param session the session it belongs to
     * @param offset the offset
     * @param length the length
     */
    public OffsetLengthMessage(Session session, long offset, long length) {
        super(session);
        this.offset = offset;
        this.length = length;
    }

    /**
     * Returns the offset.
     * @return the offset
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Returns the length.
     * @return the length
     */
    public long getLength() {
        return length;
    }

    /**
     * The unqualified class name, "OffsetLengthMessage".
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Offset, then length, separated by a space: offset 1024 and length 512 give "1024 512".
     */
    @Override
    public String getParametersString() {
        return offset + " " + length;
    }

    /**
     * The handler must implement Handler; any other handler fails the cast with a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onOffsetLength(this);
    }
}
