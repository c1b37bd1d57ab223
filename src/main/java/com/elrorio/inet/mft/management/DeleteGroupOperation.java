/*
 * Deletes one named group of one domain through a DeleteGroupMsg; success needs an OkMsg reply,
 * and any other reply throws ManagerException.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a group of a domain on the server.
 */
public class DeleteGroupOperation extends ManagementOperation {

    private final String domainName;
    private final String groupName;

    public DeleteGroupOperation(EventContext eventContext, String domainName, String groupName) {
        super(eventContext);
        // Both names are required, and the group is named only within the given domain.
        Assert.notNull(domainName);
        Assert.notNull(groupName);
        this.domainName = domainName;
        this.groupName = groupName;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(DeleteGroupMsg.createOutgoing(getSession(), domainName, groupName));
    }

}
