package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/**
 * The application that answers the client's {@link ClientSettings} request with its settings.
 */
public interface ClientListener extends EventHandler {

    /**
     * The handler answers by calling setValues on the request, which marks it handled.
     */
    void handle(ClientSettings settings);
}
