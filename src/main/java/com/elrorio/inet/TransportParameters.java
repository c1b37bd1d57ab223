package com.elrorio.inet;

import com.elrorio.inet.hostkeys.HostKeyVerifier;

import java.io.IOException;
import java.net.Socket;

/**
 * What a key exchange uses of its transport: the packets it sends and receives, the agreed
 * algorithms, both ends' identification lines and the check of the server's host key.
 */
public interface TransportParameters {

    /**
     * Makes the transport read packets of a type number as packets of a class.
     */
    void register(int typeId, Class type);

    void send(TypedPacket packet) throws IOException;

    TypedPacket receive() throws IOException;

    HostKeyVerifier getHostKeyVerifier();

    Socket getSocket();

    AlgorithmNegotiation getNegotiation();

    /**
     * Returns the client's identification line.
     */
    String getClientVersion();

    /**
     * Returns the server's identification line.
     */
    String getServerVersion();
}
