package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that the server sent a message.
 */
public class ClientMessageEvent extends EventObject {

    private final String message;

    /**
     * The message is kept as given. Origin becomes the EventObject source.
     */
    public ClientMessageEvent(Object origin, String message) {
        super(origin);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
