package com.elrorio.inet;

/**
 * Takes on a session: binds its own handlers to it.
 */
public interface SessionAcceptor {

    /**
     * @return <code>true</code> if it took the session on
     */
    boolean dispatch(Session session);
}
