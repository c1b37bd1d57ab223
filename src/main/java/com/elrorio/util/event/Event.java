package com.elrorio.util.event;

import com.elrorio.util.Assert;

import java.util.Iterator;
import java.util.List;

/**
 * An event fired in an {@link EventContext}. The handlers bound in the
 * context for the event's class are called one after the other, in binding
 * order, then those of the enclosing contexts, until one of them marks the
 * event handled. Each subclass calls its own handler interface from
 * {@link #accept(EventHandler)} and starts the walk from its own fire or
 * dispatch method with {@link #iterateHandlers()}.
 */
public abstract class Event {

    private final EventContext context;
    protected boolean handled;

    protected Event(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /** The context that the event was fired in. */
    public EventContext getContext() {
        return context;
    }

    public boolean isHandled() {
        return handled;
    }

    /** Marks the event handled: no more handlers are called. */
    protected void setHandled() {
        handled = true;
    }

    /**
     * Calls the handlers bound for this event's class, from the event's own
     * context outwards, until the event is handled.
     */
    protected void iterateHandlers() {
        Class type = getClass();
        for (EventContext ctx = context; ctx != null && !handled; ctx = ctx.getEnclosedContext()) {
            callHandlers(ctx.getHandlers(type, context));
            callHandlers(ctx.getHandlers(type));
        }
    }

    private void callHandlers(List list) {
        for (Iterator i = list.iterator(); i.hasNext() && !handled; ) {
            callHandler((EventHandler) i.next());
        }
    }

    /** Hands the event to one handler. */
    void callHandler(EventHandler handler) {
        accept(handler);
    }

    /**
     * Throws a {@link HandleException} if no handler marked the event handled.
     */
    protected void assertHandled() {
        if (!handled) {
            throw new HandleException(getClass().getName(), this);
        }
    }

    /** Calls the handler's method for this event's type. */
    protected abstract void accept(EventHandler handler);
}
