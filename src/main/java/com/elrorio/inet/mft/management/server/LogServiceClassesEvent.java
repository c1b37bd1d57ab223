/*
 * Gathers Class objects from bound LogServiceClassesHandler instances: dispatch runs
 * iterateHandlers, whose accept calls addLogServiceClass so each handler can add classes.
 * DeniedClassChecker reads the result through getClasses, a fresh array in insertion order; null
 * classes are rejected and duplicates are kept.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class LogServiceClassesEvent extends Event {

    private final List classes = new ArrayList();

    public LogServiceClassesEvent(EventContext context) {
        super(context);
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class aClass) {
        Assert.notNull(aClass);
        classes.add(aClass);
    }

    public LogServiceClassesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((LogServiceClassesHandler) eventHandler).addLogServiceClass(this);
    }
}
