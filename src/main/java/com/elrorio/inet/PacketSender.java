package com.elrorio.inet;

import java.io.IOException;

/**
 * Sends a channel's data to the peer, one packet a call.
 */
public interface PacketSender {

    /**
     * Sends data of a channel.
     * @param channel the channel
     * @param data the data
     * @throws IOException if the connection fails
     */
    void send(Long channel, byte[] data) throws IOException;
}
