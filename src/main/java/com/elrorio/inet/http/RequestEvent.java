/*
 * Immutable event that hands a ConnectionListener the text of one sent request, beside the object
 * that fired it.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * A request line was sent.
 */
public class RequestEvent extends EventObject {

    private final String request;

    public RequestEvent(Object source, String request) {
        super(source);
        this.request = request;
    }

    public String getRequest() {
        return request;
    }
}
