/*
 * Event that hands a disabled account to AccountDisabledListener handlers. Each getter returns an
 * empty string when the account is null, so listeners need no null check. getUsername gives the
 * account's login and getUsernameName gives its username.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountDisabledEvent extends AbstractDomainEvent {

    private final Account account;

    public AccountDisabledEvent(EventContext context, Account account) {
        super(context);
        this.account = account;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountDisabledListener) handler).onAccountDisabled(this);
    }
}
