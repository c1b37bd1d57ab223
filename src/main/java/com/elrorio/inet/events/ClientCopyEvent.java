package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that a file was copied.
 */
public class ClientCopyEvent extends EventObject {

    private final String source;

    public ClientCopyEvent(Object origin, String source) {
        super(origin);
        this.source = source;
    }

    /**
     * Overrides EventObject.getSource, so it gives the string passed in, not the origin.
     */
    @Override
    public String getSource() {
        return source;
    }
}
