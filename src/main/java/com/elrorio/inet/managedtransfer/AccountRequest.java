package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class AccountRequest extends Request {

    private final Account account;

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

    public void dispatchAndCheck() throws Request.RequestException {
        iterateHandlers();
        assertHandledExplicitly();
        assertNoErrors();
    }

    protected void accept(EventHandler handler) {
        ((ReportEventHandler)handler).handleEvent(this);
    }
}
