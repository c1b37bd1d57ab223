package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that a file was moved.
 */
public class ClientMoveEvent extends EventObject {

    private final String source;

    public ClientMoveEvent(Object origin, String source) {
        super(origin);
        this.source = source;
    }

    /**
     * Overrides EventObject.getSource, so it gives the moved name, not the origin.
     */
    @Override
    public String getSource() {
        return source;
    }
}
