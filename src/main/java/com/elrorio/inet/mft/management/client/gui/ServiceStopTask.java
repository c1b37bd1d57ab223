/*
 * Long task that sends a StopDomainMsg for one domain through a ManagementOperation; startAndWait
 * starts it and then checks its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Long task that stops a domain on the server.
 */
final class ServiceStopTask extends ServiceLongTask {

    public ServiceStopTask(EventContext context, String domainName) {
        // An empty title is passed; the operation checks the domain name for null.
        super(context, "", new StopOperation(context, domainName));
    }

    public void startAndWait() throws Throwable {
        start();
        // Checked only after start has returned; whatever it throws passes to the caller
        // unchanged.
        assertSuccess();
    }

    /** Stops the domain. */
    private static final class StopOperation extends ManagementOperation {
        private final String domainName;

        StopOperation(EventContext context, String domainName) {
            super(context);
            Assert.notNull(domainName);
            this.domainName = domainName;
        }

        @Override
        protected void execute() throws Exception {
            requestOk(StopDomainMsg.createOutgoing(getSession(), domainName));
        }
    }
}
