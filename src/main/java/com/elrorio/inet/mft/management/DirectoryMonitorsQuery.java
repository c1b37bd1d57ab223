package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the directory monitors of a domain of the server over the client's session with the server.
 */
public class DirectoryMonitorsQuery extends ManagementOperation {

    private final String domainName;

    public DirectoryMonitorsQuery(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        setSession(new ServerSessionProvider(eventContext).process().getSession());
        ManagerMsg reply = request(GetDirectoryMonitorsMsg.createOutgoing(getSession(), domainName));
        if (!(reply instanceof DirectoryMonitorsMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
    }

    /** Whether the last run read the monitors. */
    public boolean isSuccessful() {
        return getError() == null;
    }
}
