/*
 * Reports a disconnection from a host; the host string and the source are fixed at construction.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * The client disconnected from a host.
 */
public class FtpDisconnectedEvent extends EventObject {

    private final String host;

    public FtpDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
