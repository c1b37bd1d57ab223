package com.elrorio.inet;

import com.elrorio.inet.connection.ConnectionFactory;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The file transfer client of protocol version 0 (the connection settings register it under
 * that number).
 */
public class ProtocolSession2 extends ProtocolClient {

    /**
     * Version 0, as handed to the superclass, whatever the class name says.
     */
    public static final int PROTOCOL_VERSION = 0;

    /**
     * Types are registered before the handshake runs, so they are in place for the first exchange.
     */
    public ProtocolSession2(Connection connection, ConnectionFactory settings) throws IOException {
        super(PROTOCOL_VERSION, connection, settings);
        registerTypes();
        handshake();
    }
}
