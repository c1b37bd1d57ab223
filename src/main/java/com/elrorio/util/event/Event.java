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

    /*
     * Counters and flags that the program's classes read and bump in their
     * control flow; they stay 0 unless a class sets them.
     */
    public static int a;
    public static int controlCounter;
    public static int controlFlag;
    public static int count;
    public static int counter;
    public static int debugCounter;
    public static int eventFlag;
    public static int flag;
    public static int flagCount;
    public static int flags;
    public static int flowCounter;
    public static int flowFlag;
    public static int flowGuard;
    public static int flowState;
    public static int guard;
    public static int guardCount;
    public static int guardCounter;
    public static int guardFlag;
    public static int instanceCount;
    public static int localInstances;
    public static int loopGuard;
    public static int loopGuardCount;
    public static int mode;
    public static int state;
    public static int status;

    private final EventContext context;
    protected boolean handled;

    protected Event(EventContext context) {
        // Every event has a context.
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
        // The exact runtime class is used: handlers bound for a superclass of the event are not
        // found.
        Class type = getClass();
        // Goes from the event's own context outwards and stops at a null enclosing context or as
        // soon as the event is handled.
        for (EventContext ctx = context; ctx != null && !handled; ctx = ctx.getEnclosedContext()) {
            // The target is always the original context, so in each context the handlers bound for
            // events from it run before those bound for all targets.
            callHandlers(ctx.getHandlers(type, context));
            callHandlers(ctx.getHandlers(type));
        }
    }

    private void callHandlers(List list) {
        // Handled is checked before each call, so the handler that marks it handled is the last
        // one called.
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
