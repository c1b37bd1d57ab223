package com.elrorio.inet;

/**
 * Handles the connection messages of a connection service: each message
 * calls the method for its class; channel messages go to their channel.
 * {@link MessageVisitor2} implements it.
 */
public interface MessageVisitor3 {

    /**
     * Handles an {@link EmptyMessage}.
     * @param message the message
     */
    void handleEmptyMessage(EmptyMessage message);

    /**
     * Handles a {@link ChannelOpenFailure}.
     * @param message the message
     */
    void handleChannelOpenFailure(ChannelOpenFailure message);

    /**
     * Handles a {@link ChannelOpenRequest}.
     * @param message the message
     */
    void handleChannelOpen(ChannelOpenRequest message);

    /**
     * Handles a {@link ChannelOpenConfirmation}.
     * @param message the message
     */
    void handleChannelOpenConfirmation(ChannelOpenConfirmation message);

    /**
     * Handles a {@link RequestFailure}.
     * @param message the message
     */
    void handleRequestFailure(RequestFailure message);

    /**
     * Hands a message to the channel it is addressed to.
     * @param channelId the recipient channel
     * @param message the message
     */
    void routeToChannel(long channelId, TypedPacket message);

    /**
     * Handles a {@link GlobalRequest}.
     * @param message the message
     */
    void handleGlobalRequest(GlobalRequest message);
}
