package com.elrorio.inet;

import java.io.IOException;

/**
 * The connection that channels run on: it numbers the channels, opens them with the peer and sends their packets.
 */
public interface Connection {

    /**
     * Returns a channel number that no open channel of this connection has.
     * @return the number
     */
    long nextChannelId();

    /**
     * Asks the peer to open a channel and waits for its answer.
     * @param request the request
     * @return the peer's confirmation
     * @throws IOException if the connection fails
     * @throws ChannelOpenException if the peer refuses
     */
    ChannelOpenConfirmation openChannel(ChannelOpenRequest request) throws IOException, ChannelOpenException;

    /**
     * Sends a packet to the peer.
     * @param packet the packet
     * @throws IOException if the connection fails
     */
    void send(TypedPacket packet) throws IOException;

    /**
     * Hands the packets that the peer sends on a channel to the channel from now on.
     * @param channel the channel
     */
    void addChannel(Channel channel);

    /**
     * Stops handing packets to a channel.
     * @param channel the channel
     */
    void removeChannel(Channel channel);
}
