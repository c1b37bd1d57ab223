/*
 * Asks the server to try a log service, described by the descriptor alone with no domain name, in
 * one request through the inherited requestOk. A null descriptor is rejected when the object is
 * built.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Has the server test a log service.
 */
public class TestLogServiceOperation extends ManagementOperation {

    private final ServiceDescriptor descriptor;

    public TestLogServiceOperation(EventContext eventContext, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(TestLogServiceMsg.createOutgoing(getSession(), descriptor));
    }

}
