/*
 * Sends a KickUserMsg that names a domain and an account and carries whether to disable that
 * account, then requires an OkMsg reply from the server.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Disconnects an account's users from a domain, optionally disabling the account.
 */
public class KickUserOperation extends ManagementOperation {

    private final String domainName;
    private final String accountName;
    /**
     * Sent unchanged in the KickUserMsg; it is the only flag this operation carries.
     */
    private final boolean disableAccount;

    public KickUserOperation(EventContext eventContext, String domainName, String accountName, boolean disableAccount) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(accountName);
        this.domainName = domainName;
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(KickUserMsg.createOutgoing(getSession(), domainName, accountName, disableAccount));
    }

}
