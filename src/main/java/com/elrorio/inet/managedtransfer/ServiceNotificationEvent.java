/*
 * Sends a service notification, described by name, type, source and target, to handlers;
 * dispatchOrFail runs them, calls assertHandled, which may throw HandleException, and returns the
 * event.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceNotificationEvent extends Event {

    private final String name;
    private final String type;
    private final String source;
    private final String target;

    /**
     * Reads the five main-constructor arguments from the builder in the order shown, so the same
     * checks apply.
     */
    public ServiceNotificationEvent(UriBuilder builder) {
        this(builder.getContext(), builder.getPassword(), builder.getUserName(), builder.getPath(), builder.getQuery());
    }

    public ServiceNotificationEvent(EventContext context, String name, String type, String source, String target) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        // Type must pass the string validity check; name, source and target need only be non-null.
        Assert.isValidString(type);
        this.type = type;
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(target);
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Delegates to the base; handlers use it to answer before assertHandled runs in
     * dispatchOrFail.
     */
    public void setHandled() {
        super.setHandled();
    }

    public ServiceNotificationEvent dispatchOrFail() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((StatisticsEventHandler)handler).handleEvent(this);
    }
}
