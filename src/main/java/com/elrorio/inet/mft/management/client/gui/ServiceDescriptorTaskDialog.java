package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Stores a domain's event service descriptor on the server, showing its progress, and waits for
 * the server's answer.
 */
final class ServiceDescriptorTaskDialog extends ServiceLongTask {

    // resource key of the task's title: hidden like those of the sibling tasks
    private static final String titleKey = "";

    public ServiceDescriptorTaskDialog(EventContext context, String domainName, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, titleKey).toString(), new StoreOperation(context, domainName, descriptor));
    }

    public void runTask() throws Throwable {
        // Starts the task, then asserts success, so a failure on the server reaches the caller as
        // a throwable.
        start();
        assertSuccess();
    }

    /** Sends the descriptor to the server. */
    private static final class StoreOperation extends ManagementOperation {
        private final String domainName;
        private final ServiceDescriptor descriptor;

        StoreOperation(EventContext context, String domainName, ServiceDescriptor descriptor) {
            super(context);
            // Both arguments must be non-null, since both go into the outgoing message.
            Assert.notNull(domainName);
            this.domainName = domainName;
            Assert.notNull(descriptor);
            this.descriptor = descriptor;
        }

        @Override
        protected void execute() throws Exception {
            // The domain and its descriptor go to the server in one message.
            requestOk(SetEventServiceMsg.createOutgoing(getSession(), domainName, descriptor));
        }
    }
}
