package com.elrorio.inet;

import com.elrorio.inet.connection.ConnectionFactory;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The file transfer client of protocol version 4: the requests of version 3 ({@link DnsClient}),
 * at version 4; attributes replies carry the attributes of version 4 ({@link AttributesReply}).
 */
public class ProtocolClient4 extends DnsClient {

    /**
     * The number handed to the superclass with this client.
     */
    public static final int PROTOCOL_VERSION = 4;

    public ProtocolClient4(Connection connection, ConnectionFactory settings) throws IOException {
        super(PROTOCOL_VERSION, connection, settings);
        registerTypes();
        handshake();
    }

    /**
     * Keeps the version 3 types of the superclass, then adds the version 4 attributes reply under
     * its type.
     */
    protected void registerTypes() {
        super.registerTypes();
        registerType(AttributesReply.TYPE, AttributesReply.class);
    }
}
