package com.elrorio.inet;

/**
 * Handler of a server host key algorithm that a session handler offers: it starts its part of the
 * key exchange of a session once the algorithm is agreed on.
 */
public interface NameHandler {

    /**
     * Starts the work of this algorithm for a session.
     * @param session the session
     */
    void start(Session session);
}
