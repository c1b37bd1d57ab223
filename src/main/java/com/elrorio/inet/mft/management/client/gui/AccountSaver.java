package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Stores an account of a domain on the server (a new account or the changed one), waiting for the
 * server's answer.
 */
final class AccountSaver extends ServiceLongTask {

    // resource key of the task's title: hidden like those of the sibling tasks
    private static final String titleKey = "";

    public AccountSaver(EventContext context, String domainName, Account account) {
        super(context, new StringResource(context, titleKey).toString(), new StoreOperation(context, domainName, account));
    }

    /**
     * start comes first, so assertSuccess checks the outcome only after the store operation has
     * run.
     */
    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    /** Sends the account to the server. */
    private static final class StoreOperation extends ManagementOperation {
        private final String domainName;
        private final Account account;

        /**
         * A null domain or account is rejected here, at construction, not later when the message
         * is sent.
         */
        StoreOperation(EventContext context, String domainName, Account account) {
            super(context);
            Assert.notNull(domainName);
            this.domainName = domainName;
            Assert.notNull(account);
            this.account = account;
        }

        @Override
        protected void execute() throws Exception {
            // Sends domain and account on the operation's session. requestOk is the step that
            // waits on the server.
            requestOk(StoreAccountMsg.createOutgoing(getSession(), domainName, account));
        }
    }
}
