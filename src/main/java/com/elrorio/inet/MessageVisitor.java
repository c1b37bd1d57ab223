package com.elrorio.inet;

/**
 * Handles the transport messages of a connection: each message calls the
 * method for its class. {@link DefaultHandler} implements it.
 */
public interface MessageVisitor {

    /**
     * Handles any message by handing it to the method for its class.
     * @param message the message
     * @return <code>true</code> if the message was handled
     */
    boolean handleMessage(TypedPacket message);

    /**
     * Handles a {@link DataMessage}.
     * @param message the message
     * @return <code>true</code> if the message was handled
     */
    boolean handleDataMessage(DataMessage message);

    /**
     * Handles a {@link DataMessage2}.
     * @param message the message
     * @return <code>true</code> if the message was handled
     */
    boolean handleDataMessage2(DataMessage2 message);

    /**
     * Handles a {@link ReasonDescriptionPacket}.
     * @param message the message
     * @return <code>true</code> if the message was handled
     */
    boolean handleReasonDescription(ReasonDescriptionPacket message);

    /**
     * Handles a {@link DeferredMessage}.
     * @param message the message
     * @return <code>true</code> if the message was handled
     */
    boolean handleDeferredMessage(DeferredMessage message);

    /**
     * Handles a {@link DiscardedMessage}.
     * @param message the message
     * @return <code>true</code> if the message was handled
     */
    boolean handleDiscardedMessage(DiscardedMessage message);
}
