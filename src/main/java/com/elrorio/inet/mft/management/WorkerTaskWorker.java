package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Stops all domains on the server.
 */
public class WorkerTaskWorker extends ManagementOperation {

    public WorkerTaskWorker(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StopDomainsMsg.createOutgoing(getSession()));
    }

}
