/*
 * Looks up a resource by name. A handler answers through setResourceDescriptor, which also marks
 * the request handled. fire runs the handlers but calls no assertHandled and declares no
 * HandleException, so a name that no handler answers returns normally with a null descriptor.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/** Looks a resource up by its name; the descriptor is null if the domain has none. */
public class FindResourceRequest extends Event {

    public interface Handler extends EventHandler {
        void handle(FindResourceRequest request);
    }

    private final String resourceName;
    private ResourceDescriptor resourceDescriptor;

    public FindResourceRequest(EventContext context, String resourceName) {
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
     * Stores the descriptor and marks the request handled; a null descriptor is accepted.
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
     * Unlike the add and delete requests, this does not check that any handler answered.
     */
    public FindResourceRequest fire() {
        iterateHandlers();
        return this;
    }
}
