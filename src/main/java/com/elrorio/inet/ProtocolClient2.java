package com.elrorio.inet;

import com.elrorio.inet.connection.ConnectionFactory;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The file transfer client of protocol version 2 (the connection settings register it under
 * that number).
 */
public class ProtocolClient2 extends ProtocolClient {

    /**
     * The number handed to the superclass with this client.
     */
    public static final int PROTOCOL_VERSION = 2;

    /**
     * Types are registered before the handshake runs, so they are in place for the first exchange.
     */
    public ProtocolClient2(Connection connection, ConnectionFactory settings) throws IOException {
        super(PROTOCOL_VERSION, connection, settings);
        registerTypes();
        handshake();
    }
}
