package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * The connection of a request was closed.
 */
public class DisconnectEvent extends EventObject {

    /**
     * The URL of the request whose connection was closed.
     */
    private final String url;

    public DisconnectEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
