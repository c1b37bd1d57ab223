/*
 * Carries a resource name for a handler to remove. A handler answers with setResourceDescriptor,
 * which also marks the request handled, and fire then calls assertHandled. The name is not checked
 * for null.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/** Removes a resource from the domain by its name. */
public class DeleteResourceRequest extends Event {

    public interface Handler extends EventHandler {
        void handle(DeleteResourceRequest request);
    }

    private final String resourceName;
    /**
     * Null until a handler answers; read it after fire returns.
     */
    private ResourceDescriptor resourceDescriptor;

    public DeleteResourceRequest(EventContext context, String resourceName) {
        super(context);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    /**
     * Marks the request handled even when the given descriptor is null.
     */
    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        this.resourceDescriptor = resourceDescriptor;
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Visits every handler first, then checks whether one marked the request handled, and returns
     * this request.
     */
    public DeleteResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }
}
