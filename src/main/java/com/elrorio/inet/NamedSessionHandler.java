package com.elrorio.inet;

/**
 * Handler of a service that a client asks for by name: it takes over the session.
 */
public interface NamedSessionHandler {

    /**
     * Takes over a session whose client asked for this service.
     * @param session the session
     */
    void handle(Session session);
}
