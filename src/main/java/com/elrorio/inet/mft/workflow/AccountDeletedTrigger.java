/*
 * Forwards account-deleted events from a domain to its triggers: the constructor binds this
 * handler to the domain for AccountDeletedEvent, each event is passed to fireEvent, and destroy
 * undoes the binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;

public class AccountDeletedTrigger extends EventTriggerBase implements AccountDeletedHandler {

    public AccountDeletedTrigger(Domain domain) {
        super(domain);

        domain.bind(AccountDeletedEvent.class, this);
    }

    public void destroy() {

        domain.unbind(AccountDeletedEvent.class, this);
    }

    public void onAccountDeleted(AccountDeletedEvent message) {
        fireEvent(message);
    }
}
