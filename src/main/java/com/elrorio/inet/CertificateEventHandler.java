package com.elrorio.inet;

/**
 * Handler of {@link CertificateKeyEvent} under the name its services give it: the event's call
 * reaches {@link #handleKeyRequest}.
 */
public interface CertificateEventHandler extends CertificateKeyEventHandler
{
    void handleKeyRequest(CertificateKeyEvent event);

    /**
     * Forwards the event call to handleKeyRequest, so implementations only write that method.
     */
    default void handle(CertificateKeyEvent event)
    {
        handleKeyRequest(event);
    }
}
