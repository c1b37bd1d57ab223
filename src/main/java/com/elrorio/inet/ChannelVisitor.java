package com.elrorio.inet;

/**
 * Handler of the packets of a channel, one method a class.
 */
public interface ChannelVisitor {

    /**
     * Called with each data message of the channel.
     */
    void visit(ChannelDataMessage2 message);
}
