package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that the identification line of a session was sent.
 */
public class VersionSentEvent extends SessionEvent {

    /**
     * Handler of {@link VersionSentEvent}s.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the event.
         * @param event the event
         */
        void onVersionSentEvent(VersionSentEvent event);
    }

    private final VersionInfo version;

    /**
     * Creates the event.
     * @param session the session
     * @param version the identification line
     */
    public VersionSentEvent(Session session, VersionInfo version) {
        super(session);
        Assert.notNull(version);
        this.version = version;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onVersionSentEvent(this);
    }
}
