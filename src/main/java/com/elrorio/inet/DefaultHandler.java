package com.elrorio.inet;

/**
 * The DefaultHandler implements the MessageVisitor interface and can be
 * overridden to create custom behavior for any of the message types.
 */
public class DefaultHandler implements MessageVisitor {

    /**
     * Accepts a DataMessage2 without further action.
     *
     * @param message
     *            The DataMessage2 message.
     * @return true
     */
    public boolean handleDataMessage2(DataMessage2 message) {
        return true;
    }

    /**
     * The session for which this handler is set up.
     */
    final PacketConnection session;

    /**
     * Constructor taking an associated session.
     *
     * @param session
     *            Session whose messages are handled.
     */
    protected DefaultHandler(PacketConnection session) {
        this.session = session;
    }

    /**
     * Closes the session.
     *
     * @param message
     *            The ReasonDescriptionPacket message.
     * @return true
     */
    public boolean handleReasonDescription(ReasonDescriptionPacket message) {
        session.close();
        return true;
    }

    /**
     * Leaves the message to other handlers.
     *
     * @param message
     *            The DeferredMessage message.
     * @return false
     */
    public boolean handleDeferredMessage(DeferredMessage message) {
        return false;
    }

    /**
     * Answers with a MessageNumberPacket carrying the message number; send
     * errors are ignored.
     *
     * @param message
     *            The DataMessage message.
     * @return true
     */
    public boolean handleDataMessage(DataMessage message) {
        try {
            session.send(new MessageNumberPacket(message.getOffset()));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Maps the TypedPacket message into the proper handler.
     *
     * @param message
     *            The generic TypedPacket message that needs handling.
     * @return true if the message was handled and no further action is needed,
     *         false if a subsequent search for a handler should take place.
     */
    public boolean handleMessage(TypedPacket message) {
        // return false if byte serialization is not supported
        if (!(message instanceof ByteSerializable))
            return false;

        return ((ByteSerializable) message).accept(this);
    }

    /**
     * Accepts the message without further action.
     *
     * @param message
     *            message to be handled
     * @return true
     */
    public boolean handleDiscardedMessage(DiscardedMessage message) {
        return true;
    }

}
