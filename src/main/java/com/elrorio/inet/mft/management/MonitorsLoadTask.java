/*
 * Reads one domain's directory monitors. execute sends a GetDirectoryMonitorsMsg on the
 * operation's session and keeps the array from the DirectoryMonitorsMsg reply.
 * DirectoryMonitorsQuery extends this class: it first sets a session from ServerSessionProvider,
 * then runs this execute.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the directory monitors of a domain.
 */
public class MonitorsLoadTask extends ManagementOperation {

    private final String domainName;
    /**
     * Null until a run succeeds, and left as it was when a later run throws.
     */
    private DirectoryMonitor[] monitors;

    public MonitorsLoadTask(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetDirectoryMonitorsMsg.createOutgoing(getSession(), domainName));
        if (!(reply instanceof DirectoryMonitorsMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        monitors = ((DirectoryMonitorsMsg) reply).getMonitors();
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

}
