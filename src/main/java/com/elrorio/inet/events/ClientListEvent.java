package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that a directory listing was read.
 */
public class ClientListEvent extends EventObject {

    /**
     * Carries only the origin. The listing's entries are not part of it.
     */
    public ClientListEvent(Object origin) {
        super(origin);
    }
}
