package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that an error happened.
 */
public class ClientErrorEvent extends EventObject {

    private final String text;

    /**
     * Origin becomes the EventObject source. Text is kept as given.
     */
    public ClientErrorEvent(Object origin, String text) {
        super(origin);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
