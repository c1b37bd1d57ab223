/*
 * Asks the server to start every domain with one request that names no domain, sent through the
 * inherited requestOk over the operation's session.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Starts all domains on the server.
 */
public class StartAllDomainsOperation extends ManagementOperation {

    public StartAllDomainsOperation(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StartDomainsMsg.createOutgoing(getSession()));
    }

}
