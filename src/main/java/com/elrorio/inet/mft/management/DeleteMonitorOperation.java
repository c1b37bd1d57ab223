/*
 * Removes one named directory monitor from a domain through a DeleteMonitorMsg and requires an
 * OkMsg reply. An error reply, or any other reply, throws ManagerException.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a directory monitor of a domain on the server.
 */
public class DeleteMonitorOperation extends ManagementOperation {

    private final String domainName;
    private final String monitorName;

    public DeleteMonitorOperation(EventContext eventContext, String domainName, String monitorName) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(monitorName);
        this.domainName = domainName;
        this.monitorName = monitorName;
    }

    @Override
    protected void execute() throws Exception {
        // getSession uses a handed-over session first, then the event context if it is a Session,
        // and otherwise the session from ServerSessionProvider.
        requestOk(DeleteMonitorMsg.createOutgoing(getSession(), domainName, monitorName));
    }

}
