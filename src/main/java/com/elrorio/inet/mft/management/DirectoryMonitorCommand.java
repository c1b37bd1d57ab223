/*
 * Sends a DirectoryMonitor for a domain to the server in a StoreMonitorMsg and requires an OkMsg
 * reply. The monitor object is held by reference until execute builds the message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a directory monitor of a domain on the server.
 */
public class DirectoryMonitorCommand extends ManagementOperation {

    private final String domainName;
    private final DirectoryMonitor monitor;

    public DirectoryMonitorCommand(EventContext eventContext, String domainName, DirectoryMonitor monitor) {
        super(eventContext);
        Assert.notNull(domainName);
        // The domain name and the monitor must both be non-null for the operation to be built.
        Assert.notNull(monitor);
        this.domainName = domainName;
        this.monitor = monitor;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StoreMonitorMsg.createOutgoing(getSession(), domainName, monitor));
    }

}
