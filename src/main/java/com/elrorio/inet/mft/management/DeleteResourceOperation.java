/*
 * Deletes one named resource of a domain via a DeleteResourceMsg; only an OkMsg reply counts as
 * success.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a resource of a domain on the server.
 */
public class DeleteResourceOperation extends ManagementOperation {

    private final String domainName;
    private final String resourceName;

    public DeleteResourceOperation(EventContext eventContext, String domainName, String resourceName) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(resourceName);
        this.domainName = domainName;
        this.resourceName = resourceName;
    }

    @Override
    protected void execute() throws Exception {
        // requestOk sends the message and reads the reply on the same session. It throws
        // ManagerException for an ErrorMsg or for any reply that is not an OkMsg.
        requestOk(DeleteResourceMsg.createOutgoing(getSession(), domainName, resourceName));
    }

}
