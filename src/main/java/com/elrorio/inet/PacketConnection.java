package com.elrorio.inet;

import java.io.IOException;

/**
 * The packet connection of a client's transport, as its message handlers answer on it.
 */
public interface PacketConnection {

    /**
     * Sends a packet to the peer.
     * @param packet the packet
     * @throws IOException if the connection fails
     */
    void send(TypedPacket packet) throws IOException;

    /**
     * Closes the connection.
     */
    void close();
}
