/*
 * Long task that sends any ResourceDescriptor to the server in a TestResourceMsg; test starts it
 * and then checks its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Long task that has the server test the connection to a remote resource.
 */
final class WebDavConnectionTester extends ServiceLongTask {

    public WebDavConnectionTester(EventContext context, ResourceDescriptor descriptor) {
        // An empty title is passed; the descriptor must not be null, as the operation asserts.
        super(context, "", new TestOperation(context, descriptor));
    }

    public void test() throws Throwable {
        start();
        assertSuccess();
    }

    /** Sends the resource to test. */
    private static final class TestOperation extends ManagementOperation {
        private final ResourceDescriptor descriptor;

        TestOperation(EventContext context, ResourceDescriptor descriptor) {
            super(context);
            Assert.notNull(descriptor);
            this.descriptor = descriptor;
        }

        @Override
        protected void execute() throws Exception {
            // Unlike the log task, no reply is read here; requestOk is given the message built for
            // this session and descriptor.
            requestOk(TestResourceMsg.createOutgoing(getSession(), descriptor));
        }
    }
}
