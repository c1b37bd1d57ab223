/*
 * Event that collects Class objects from listeners. fire() runs iterateHandlers, and accept passes
 * this event to each AuthenticationServiceTypeListener through onServiceTypeLoad, where the
 * listener can call addType. getTypes then returns what was added.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationServiceTypeLoader extends Event {
    private final List types = new ArrayList();

    public AuthenticationServiceTypeLoader(EventContext eventcontext) {
	super(eventcontext);
    }

    /**
     * Copies the list into a new array on each call, so callers cannot change the stored list.
     */
    public Class[] getTypes() {
	return (Class[]) this.types.toArray(new Class[this.types.size()]);
    }

    /**
     * A null type fails the assertion; duplicates are kept, in order of addition.
     */
    public void addType(Class type) {
	Assert.notNull(type);
	this.types.add(type);
    }

    public AuthenticationServiceTypeLoader fire() {
	this.iterateHandlers();
	return this;
    }

    /**
     * A handler that does not implement AuthenticationServiceTypeListener fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
	((AuthenticationServiceTypeListener)handler).onServiceTypeLoad(this);
    }
}
