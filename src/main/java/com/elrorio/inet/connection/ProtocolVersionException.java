package com.elrorio.inet.connection;

/**
 * The server speaks another protocol version than the one asked for: the version asked for
 * and the one the server answered with.
 */
public class ProtocolVersionException extends ClientException {

    /**
     * Both versions are kept apart from the message, so callers can compare them without parsing
     * text.
     */
    private final int requestedVersion;
    private final int serverVersion;

    public ProtocolVersionException(int requestedVersion, int serverVersion) {
        // For 4 asked and 3 answered: "protocol version 4 asked, server has 3".
        super("protocol version " + requestedVersion + " asked, server has " + serverVersion);
        this.requestedVersion = requestedVersion;
        this.serverVersion = serverVersion;
    }

    public int getRequestedVersion() {
        return requestedVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }
}
