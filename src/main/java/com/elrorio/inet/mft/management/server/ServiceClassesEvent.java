/*
 * Collects service classes from every bound handler. dispatch visits each handler, and each
 * handler adds its classes through addClass. After that, getClasses returns what was collected.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ServiceClassesEvent extends Event {
    private final List classes;

    public ServiceClassesEvent(EventContext context) {
        super(context);
        this.classes = new ArrayList();
    }

    /**
     * Returns a new array each call, in the order the classes were added; duplicates are kept.
     */
    public Class[] getClasses() {
        return (Class[]) this.classes.toArray(new Class[this.classes.size()]);
    }

    public void addClass(Class clazz) {
        // Null is rejected here, so the returned array never holds null entries.
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    public ServiceClassesEvent dispatch() {
        // Returns this instance so a caller can chain dispatch and getClasses in one expression.
        this.iterateHandlers();
        return this;
    }

    /**
     * Every handler bound to this event must implement ServiceClassesHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ServiceClassesHandler)handler).onRegisterType(this);
    }
}
