/*
 * Asks the server to delete one named account in one domain with a DeleteAccountMsg, and treats
 * any reply but an OkMsg as failure.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes an account of a domain on the server.
 */
public class DeleteAccountOperation extends ManagementOperation {

    private final String domainName;
    private final String accountName;

    public DeleteAccountOperation(EventContext eventContext, String domainName, String accountName) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(accountName);
        this.domainName = domainName;
        this.accountName = accountName;
    }

    @Override
    protected void execute() throws Exception {
        // An ErrorMsg reply becomes a ManagerException whose text is its code followed directly by
        // its message.
        requestOk(DeleteAccountMsg.createOutgoing(getSession(), domainName, accountName));
    }

}
