package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that the client tells something.
 */
public class ClientNoticeEvent extends EventObject {

    private final String notice;

    /**
     * ClientEventListener makes these on connecting, directory changes, creations and deletions.
     */
    public ClientNoticeEvent(Object origin, String notice) {
        super(origin);
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }
}
