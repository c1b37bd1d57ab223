/*
 * Immutable FTP event holding the server's host, its address and the port of a new connection,
 * handed to EventVisitors through accept.
 */
package com.elrorio.inet.ftp2;

/**
 * The connection reached a server.
 */
public class ConnectEvent extends FtpEvent {

    private final String host;
    private final String address;
    private final int port;

    public ConnectEvent(Object origin, String host, String address, int port) {
        super(origin);
        this.host = host;
        this.address = address;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public void accept(EventVisitor visitor) {
        // A null visitor is skipped; otherwise visit gets this event typed as a ConnectEvent.
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
