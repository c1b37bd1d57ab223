package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that the state of the client changed.
 */
public class ClientStatusEvent extends EventObject {

    private final String reason;

    /**
     * ClientEventListener makes one on disconnect, with the host as the reason.
     */
    public ClientStatusEvent(Object origin, String reason) {
        super(origin);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
