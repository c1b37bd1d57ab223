package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that the identification line of a session was received.
 */
public class VersionReceivedEvent extends SessionEvent {

    /**
     * Handler of {@link VersionReceivedEvent}s.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the event.
         * @param event the event
         */
        void onVersionReceivedEvent(VersionReceivedEvent event);
    }

    private final VersionInfo version;

    /**
     * Creates the event.
     * @param session the session
     * @param version the identification line
     */
    public VersionReceivedEvent(Session session, VersionInfo version) {
        super(session);
        Assert.notNull(version);
        this.version = version;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onVersionReceivedEvent(this);
    }
}
