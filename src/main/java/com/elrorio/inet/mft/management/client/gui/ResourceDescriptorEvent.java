/*
 * Carries a non-null ResourceDescriptor to bound handlers and collects one RowDescriptor answer.
 * dispatch runs the handlers through accept, then assertHandled throws HandleException unless some
 * handler called setResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceDescriptorEvent extends Event {
    private final ResourceDescriptor descriptor;
    private RowDescriptor result;

    public ResourceDescriptorEvent(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public RowDescriptor getResult() {
        return result;
    }

    /**
     * Rejects null and marks the event handled; a later call replaces the stored result.
     */
    public void setResult(RowDescriptor result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResourceDescriptorEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here is cast to ConnectionEventHandler, so a handler of another type
     * causes ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ConnectionEventHandler) eventHandler).handle(this);
    }
}
