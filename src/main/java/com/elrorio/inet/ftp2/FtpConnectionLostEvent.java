package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * The connection to a host was found broken.
 */
public class FtpConnectionLostEvent extends EventObject {

    /**
     * Final; set once when the event is made.
     */
    private final String host;

    public FtpConnectionLostEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
