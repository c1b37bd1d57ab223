/*
 * Fetches one domain's accounts and the reply's quota map in a single GetAccountsMsg round trip.
 * request throws on an error reply, and the type check here throws on any other unexpected reply.
 * Only an AccountsMsg fills both results, and it fills them together.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Map;

/**
 * Reads a domain's accounts and their transfer quotas (by login).
 */
public class AccountListWorker extends ManagementOperation {

    private final String domainName;
    private Account[] accounts;
    /**
     * Holds the map returned by the reply's getQuotas; its keys and values are whatever
     * AccountsMsg supplies.
     */
    private Map accountMap;

    public AccountListWorker(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetAccountsMsg.createOutgoing(getSession(), domainName));
        if (!(reply instanceof AccountsMsg)) {
            // String.valueOf keeps an unexpected null reply from failing at this point; the
            // exception's message becomes the text "null".
            throw new ManagerException(String.valueOf(reply));
        }
        AccountsMsg msg = (AccountsMsg) reply;
        accounts = msg.getAccounts();
        accountMap = msg.getQuotas();
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public Map getAccountMap() {
        return accountMap;
    }

}
