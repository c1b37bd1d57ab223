package com.elrorio.inet.file;

/**
 * The protocol handler that new connection settings hold.
 */
public final class ProtocolHandlers {

    /**
     * No instances; the class only holds the static getter.
     */
    private ProtocolHandlers() {
    }

    /**
     * @return the handler of new connection settings: none, the client that a connection gets
     *         is chosen by the protocol version the server speaks
     */
    public static ProtocolHandler getDefault() {
        // Callers always get null here, never a handler object.
        return null;
    }
}
