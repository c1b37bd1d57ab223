package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks for the editor panel of a resource descriptor: the handler that knows the resource's type sets it.
 */
public class DescriptorLoader extends Event {

    private final ResourceDescriptor descriptor;

    /**
     * Stays null until a handler sets it.
     */
    private ResourceDescriptorHolder panel;

    public DescriptorLoader(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceDescriptorHolder getPanel() {
        return panel;
    }

    /**
     * A null panel is refused. Setting one marks the event handled, which is what load checks.
     */
    public void setPanel(ResourceDescriptorHolder panel) {
        Assert.notNull(panel);
        this.panel = panel;
        setHandled();
    }

    /** Finds the panel; throws a HandleException if no handler knows the resource's type. */
    public DescriptorLoader load() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler bound to this event class must be a ValueEventHandler, or this cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ValueEventHandler) handler).onResult(this);
    }
}
