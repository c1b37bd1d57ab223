/*
 * Submits a service descriptor to handlers for validation. A handler rejects it with setError, and
 * dispatchAndCheck throws a RequestException that holds the base errors plus that rejection.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.util.ArrayList;
import java.util.List;

public class ServiceDescriptorRequest extends Request {

    private final ServiceDescriptor descriptor;
    private ValidationException error;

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

    public void setError(ValidationException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * Copies the base error list and appends this request's error, so the thrown list ends with
     * it; with no such error the base check runs.
     */
    protected void assertNoErrors() throws Request.RequestException {
        if (error != null) {
            List errors = new ArrayList(getErrors());
            errors.add(error);
            throw new Request.RequestException(this, errors);
        }
        super.assertNoErrors();
    }

    public void dispatchAndCheck() throws Request.RequestException {
        // Errors are checked before explicit handling, so they are reported ahead of a
        // missing-handling failure.
        iterateHandlers();
        assertNoErrors();
        assertHandledExplicitly();
    }

    protected void accept(EventHandler handler) {
        ((ConfigEventHandler)handler).handleEvent(this);
    }
}
