/*
 * Carries a resource descriptor to the domain's handlers for adding, or for replacing the one of
 * the same name. The descriptor is not checked for null. No setter marks this request handled, so
 * the handler must call setHandled itself before fire reaches assertHandled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/** Adds a resource to the domain, or replaces the one of the same name. */
public class AddResourceRequest extends Event {

    /**
     * Every handler that this request reaches must implement this, or the cast in accept throws
     * ClassCastException.
     */
    public interface Handler extends EventHandler {
        void handle(AddResourceRequest request);
    }

    private final ResourceDescriptor resourceDescriptor;

    public AddResourceRequest(EventContext context, ResourceDescriptor resourceDescriptor) {
        super(context);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this request, so a caller can fire and read it in one expression.
     */
    public AddResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
