/*
 * Asks the server to try a data store service, described by the descriptor alone with no domain
 * name, in one request through the inherited requestOk. A null descriptor is rejected when the
 * object is built.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Has the server test a data store service.
 */
public class TestDatastoreServiceOperation extends ManagementOperation {

    private final ServiceDescriptor descriptor;

    public TestDatastoreServiceOperation(EventContext eventContext, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(TestDatastoreServiceMsg.createOutgoing(getSession(), descriptor));
    }

}
