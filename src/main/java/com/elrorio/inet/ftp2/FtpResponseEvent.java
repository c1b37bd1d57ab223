package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * The server replied (all lines of the reply).
 */
public class FtpResponseEvent extends EventObject {

    /**
     * Holds every line of the reply, not just the last one with the code.
     */
    private final String response;

    public FtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
