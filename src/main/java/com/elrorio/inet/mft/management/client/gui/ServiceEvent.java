/*
 * Carries a ServiceDescriptor through the context's handlers, each of which receives it as a
 * WorkflowEventHandler. A handler that calls setResult stores a ServiceDescriptorSource and marks
 * the event handled. dispatch runs the handlers, and assertHandled throws a HandleException if
 * none of them handled the event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceEvent extends Event {

    private final ServiceDescriptor descriptor;
    private ServiceDescriptorSource result;
    public static int count;
    public static int flowMode;

    public ServiceEvent(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceDescriptorSource getResult() {
        return result;
    }

    /**
     * A null result is rejected, so a handled event has a non-null result.
     */
    public void setResult(ServiceDescriptorSource result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ServiceEvent dispatch() throws HandleException {
        iterateHandlers();
        // Fails when no handler set a result, so callers of dispatch can rely on getResult.
        assertHandled();
        return this;
    }

    /**
     * Every handler iterated must be a WorkflowEventHandler, or the cast throws a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((WorkflowEventHandler)handler).handle(this);
    }
}
