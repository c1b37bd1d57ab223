package com.elrorio.inet.connection;

/**
 * The server speaks another protocol version than the one asked for: the range from the
 * version asked for (start) to the one the server answered with (end).
 */
public class ProtocolVersionException extends ClientException {

    private final int start;
    private final int end;

    public ProtocolVersionException(int start, int end) {
        super("protocol version " + start + " asked, server has " + end);
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
