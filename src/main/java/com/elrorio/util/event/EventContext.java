package com.elrorio.util.event;

import java.util.List;
import java.util.Map;

/**
 * A place where events are fired: holds the handlers bound to each event
 * class and a set of options. Contexts nest: an event that is not handled in
 * its own context goes on to the enclosing one.
 */
public interface EventContext {

    /**
     * For CommonEventContext, the name is inherited from the enclosing context.
     */
    String getName();

    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext enclosedContext);

    /**
     * Binds a handler for the events of the given class that come from the
     * given target context.
     */
    void bind(Class type, Object target, EventHandler handler);

    /** Binds a handler for all the events of the given class. */
    void bind(Class type, EventHandler handler);

    void unbind(Class type, Object target, EventHandler handler);

    void unbind(Class type, EventHandler handler);

    /** The handlers bound for the given event class and target, in binding order. */
    List getHandlers(Class type, Object target);

    /** The handlers bound for the given event class, in binding order. */
    List getHandlers(Class type);

    Map getOptions();

    Object getOption(Object key);

    void setOption(Object key, Object value);

    void removeOption(Object key);
}
