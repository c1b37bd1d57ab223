package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the client's signed-in session with the server's manager: the handler that holds the
 * manager connection connects and signs in when it has no open session yet, and sets the session.
 * The session's options keep what the client caches for that connection.
 */
public class ManagerSessionRequest extends Event {

    private Session session;

    /**
     * Constructing does not fire the request; call process().
     */
    public ManagerSessionRequest(EventContext context) {
        super(context);
    }

    /** Sets the signed-in session and marks the request handled. */
    public void setSession(Session session) {
        this.session = session;
        setHandled();
    }

    /** Fires the request; throws a HandleException if no session could be had. */
    public ManagerSessionRequest process() {
        // assertHandled throws when no handler set a session.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /** Fires the request (see {@link #process()}). */
    public ManagerSessionRequest load() {
        return process();
    }

    /** Fires the request (see {@link #process()}). */
    public ManagerSessionRequest getApplication() {
        return process();
    }

    /** The signed-in session, whose options hold what is cached for the connection. */
    public Session getSession() {
        return session;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ManagerSessionRequest request);
    }
}
