package com.elrorio.inet.proxy;

import java.util.EventListener;

/**
 * Follows the connection of a {@link ProxiedSocket}.
 */
public interface ProxyListener extends EventListener {

    /**
     * The event carries the host and port that the socket reached.
     */
    void connected(ConnectedEvent event);

    /**
     * Carries the host and port of the socket that was closed.
     */
    void disconnected(DisconnectedEvent event);
}
