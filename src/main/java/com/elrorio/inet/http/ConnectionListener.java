package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * Follows the requests, progress and status of an {@link HttpConnection}.
 */
public interface ConnectionListener extends EventListener {

    /**
     * There is one overload per event type; which one is called depends on the event's static
     * type.
     */
    void onEvent(RequestEvent event);

    void onEvent(ProgressEvent event);

    void onEvent(DisconnectEvent event);
}
