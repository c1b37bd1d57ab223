/*
 * Immutable event handed to ImapListener.responseReceived, holding one server response line as
 * text plus the object that fired it.
 */
package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * A response line of the server arrived.
 */
public class ResponseEvent extends EventObject {

    private final String response;

    public ResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
