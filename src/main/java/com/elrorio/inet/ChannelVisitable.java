package com.elrorio.inet;

/**
 * Packet of a channel that calls the channel's handler for its class.
 */
public interface ChannelVisitable {

    /**
     * Calls the visitor method that matches this packet's class.
     */
    void accept(ChannelVisitor visitor);
}
