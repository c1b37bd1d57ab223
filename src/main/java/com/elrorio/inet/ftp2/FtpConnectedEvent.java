/*
 * Reports a connection made to a host; the host string and the source are set once and stay fixed.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * The client connected to a host.
 */
public class FtpConnectedEvent extends EventObject {

    private final String host;

    public FtpConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
