/*
 * Permission request fired to learn whether files may be sent by e-mail link. fire runs the
 * registered handlers and returns the request, so the caller can read the outcome in one
 * expression.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether files may be sent by e-mail link; the licence denies it.
 */
public class EmailFileAllowedRequest extends PermissionRequest {

    public EmailFileAllowedRequest(EventContext context) {
        super(context);
    }

    public EmailFileAllowedRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handlers of this request must implement this interface, because accept casts to it.
     */
    public interface Handler extends EventHandler {
        void handle(EmailFileAllowedRequest request);
    }
}
