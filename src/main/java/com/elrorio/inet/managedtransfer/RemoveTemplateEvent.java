/*
 * Asks handlers to drop the template with the given name; dispatch only runs the handlers and
 * checks neither whether one answered nor any errors.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This event should be posted in order to remove template
 */
public class RemoveTemplateEvent extends Event {

    private final String name;

    public RemoveTemplateEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Delegates to the base; TemplateManager's remove handler does not call it.
     */
    public void setHandled() {
        super.setHandled();
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((RemoveTemplateHandler)handler).handle(this);
    }
}
