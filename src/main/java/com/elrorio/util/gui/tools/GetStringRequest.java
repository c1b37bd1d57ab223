/*
 * Asks the handlers bound to an event context for the text of a resource code: fire runs the
 * handler iteration, accept hands each handler this request, and a handler answers with setValue.
 * fire returns the request so the caller can read getValue straight away.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the application for the text of a resource code; the handler bound to the context sets it.
 */
public class GetStringRequest extends Event {

    private final String code;

    /**
     * Stays null when no handler answers.
     */
    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Setting the value also marks the request as handled.
     */
    public void setValue(String value) {
        this.value = value;
        setHandled();
    }

    /**
     * Returning this allows new GetStringRequest(context, code).fire().getValue() in one
     * expression.
     */
    public GetStringRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetStringRequest request);
    }
}
