package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CertificateKeyEvent} events: the event calls it when dispatched to it.
 */
public interface CertificateKeyEventHandler extends EventHandler {

    /**
     * Handles a {@link CertificateKeyEvent}.
     * @param event the event
     */
    void handle(CertificateKeyEvent event);
}
