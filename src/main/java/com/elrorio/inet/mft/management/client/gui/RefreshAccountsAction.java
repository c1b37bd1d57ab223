package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Reads a domain's accounts (and their transfer quotas) from the server into its account list.
 */
final class RefreshAccountsAction extends ContextAction {

    private static final String nameKey = "";
    private static final String descriptionKey = "";

    private final String domainName;
    private final AccountRegistry accounts;

    public RefreshAccountsAction(EventContext context, String domainName, AccountRegistry accounts) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accounts);
        this.accounts = accounts;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            AccountListTask task = new AccountListTask(context, domainName).load();
            accounts.setAccounts(task.getAccounts());
            accounts.setAccountMap(task.getAccountMap());
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
}
