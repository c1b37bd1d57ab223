package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LoginFailureEvent} requests: the request calls it when dispatched to it.
 */
public interface LoginFailureHandler extends EventHandler {

    /**
     * Checks whether the connection may go on; refuses it with {@link LoginFailureEvent#setDenied}.
     * @param event the request
     */
    void checkAccess(LoginFailureEvent event);
}
