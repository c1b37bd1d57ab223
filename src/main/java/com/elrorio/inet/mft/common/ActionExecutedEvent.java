/*
 * Carries the outcome of one trigger action as an immutable event: the constructor fixes the
 * action's class, message and success flag, and handlers read them back through the getters.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A trigger's action ran: its class, its result message, and whether it succeeded. */
public class ActionExecutedEvent extends AbstractDomainEvent {

    private final Class actionClass;
    private final String message;
    private final boolean success;

    public ActionExecutedEvent(EventContext context, Class actionClass, String message, boolean success) {
        super(context);
        this.actionClass = actionClass;
        this.message = message;
        this.success = success;
    }

    public Class getActionClass() {
        return actionClass;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Each handler passed here is cast to ActionExecutedListener, so a handler of any other type
     * throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ActionExecutedListener) handler).logActionExecuted(this);
    }
}
