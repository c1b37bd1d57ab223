package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that a user logged in to a host.
 */
public class ClientLoginEvent extends EventObject {

    private final String user;
    private final String host;

    /**
     * Only user and host are kept. Origin becomes the EventObject source.
     */
    public ClientLoginEvent(Object origin, String user, String host) {
        super(origin);
        this.user = user;
        this.host = host;
    }

    public String getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }
}
