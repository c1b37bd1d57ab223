package com.elrorio.inet;

/**
 * Binds the key pair that a server's sessions sign their key exchanges with to a session.
 */
public interface SessionBinder {

    /**
     * Binds the key pair to a session.
     * @param session the session
     * @return whether the key pair was bound
     */
    boolean bindKeyPair(Session session);
}
