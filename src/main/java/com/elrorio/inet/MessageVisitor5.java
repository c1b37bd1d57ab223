package com.elrorio.inet;

/**
 * Handles the messages that a channel receives: each message calls the
 * method for its class.
 */
public interface MessageVisitor5 {

    /**
     * Handles a {@link ChannelEof}.
     * @param message the message
     */
    void visit(ChannelEof message);

    /**
     * Handles a {@link RecipientChannelMessage}.
     * @param message the message
     */
    void visit(RecipientChannelMessage message);
}
