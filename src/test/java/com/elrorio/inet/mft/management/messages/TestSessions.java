package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.Session;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;

import java.net.Socket;

/** Sessions and hidden constants for the tests of the management messages. */
class TestSessions {

    /** A session whose connection is never used. */
    static Session session() {
        // The socket is never connected, so any read or write through this session's connection
        // throws.
        return new ConnectionContext(new CommonEventContext(), new SocketConnection(new Socket()), false);
    }
}
