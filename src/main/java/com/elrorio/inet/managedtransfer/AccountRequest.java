/*
 * Asks the bound handlers to act on one account and then checks the outcome. A recorded refusal is
 * thrown first, before the base checks that the request was handled explicitly and carries no
 * errors.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.util.Collections;

public class AccountRequest extends Request {

    private final Account account;
    /**
     * Only the last setError call is kept; null means no handler refused the account.
     */
    private Exception error;

    public AccountRequest(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * A handler refuses the account: {@link #dispatchAndCheck()} fails with
     * the reason, even when another handler marks the request handled.
     */
    public void setError(String message, Exception cause) {
        error = new Exception(message, cause);
    }

    public void dispatchAndCheck() throws Request.RequestException {
        iterateHandlers();
        // Checked before the handled check, so a refusal is reported even when no handler marked
        // the request handled.
        if (error != null) {
            throw new Request.RequestException(this, Collections.singletonList(error));
        }
        assertHandledExplicitly();
        assertNoErrors();
    }

    protected void accept(EventHandler handler) {
        ((ReportEventHandler)handler).handleEvent(this);
    }
}
