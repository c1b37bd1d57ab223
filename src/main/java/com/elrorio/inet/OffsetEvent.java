package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The answer to a message that the peer cannot read: it names the sequence
 * number of that message. {@link UnimplementedCodec} writes and reads it.
 */
public class OffsetEvent extends CommandBase {

    /**
     * Handler of {@link OffsetEvent}s.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the answer.
         * @param event the answer
         */
        void onOffsetEvent(OffsetEvent event);
    }

    /**
     * The sequence number as given; it is never checked.
     */
    private final long offset;

    /**
     * Creates the answer.
     * @param session the session it belongs to
     * @param offset the sequence number of the message that could not be read
     */
    public OffsetEvent(Session session, long offset) {
        super(session);
        // Accepted as it is, whether negative or large.
        this.offset = offset;
    }

    /**
     * Returns the sequence number of the message that could not be read.
     * @return the sequence number
     */
    public long getOffset() {
        return offset;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        // Logs show the sequence number in decimal, e.g. 7 gives "7".
        return Long.toString(offset);
    }

    /**
     * The dispatcher must pass an OffsetEvent.Handler; any other handler fails the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onOffsetEvent(this);
    }
}
