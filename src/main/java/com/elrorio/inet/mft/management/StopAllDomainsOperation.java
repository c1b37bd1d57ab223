/*
 * Asks the server to stop every domain in one request that names no domain, sent through the
 * inherited requestOk over the operation's session.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Stops all domains on the server.
 */
public class StopAllDomainsOperation extends ManagementOperation {

    public StopAllDomainsOperation(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StopDomainsMsg.createOutgoing(getSession()));
    }

}
