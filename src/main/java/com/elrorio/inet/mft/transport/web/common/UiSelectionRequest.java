package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether the user may choose between the HTML and the applet pages; the licence denies it.
 */
public class UiSelectionRequest extends PermissionRequest {

    public UiSelectionRequest(EventContext context) {
        super(context);
    }

    /**
     * Runs every registered handler, then returns this request so the answer can be read off the
     * same call.
     */
    public UiSelectionRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UiSelectionRequest request);
    }
}
