package com.elrorio.inet;

/**
 * Handler that takes over a session once its user is authenticated: the service that the user asked for.
 */
public interface SessionHandler {

    /**
     * Binds this handler's codecs and handlers to a session.
     * @param session the session
     * @return whether this handler took the session
     */
    boolean attach(Session session);
}
