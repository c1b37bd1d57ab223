package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest extends Request {

    private final ServiceDescriptor descriptor;

    public ServiceDescriptorRequest(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void dispatchAndCheck() throws Request.RequestException {
        iterateHandlers();
        assertNoErrors();
        assertHandledExplicitly();
    }

    protected void accept(EventHandler handler) {
        ((ConfigEventHandler)handler).handleEvent(this);
    }
}
