package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.AccountDisabledEvent;

/**
 * Relays the domain's account disabled events to workflow triggers, until destroy is called.
 */
public class AccountDisabledWorkflow extends EventTriggerBase implements com.elrorio.inet.mft.security.AccountDisabledListener {

    public AccountDisabledWorkflow(Domain domain) {
        super(domain);
        // Binding in the constructor starts relaying at once. The domain keeps calling this relay
        // until destroy unbinds it.
        this.domain.bind(AccountDisabledEvent.class, this);
    }

    public void destroy() {
        domain.unbind(AccountDisabledEvent.class, this);
    }

    public void onAccountDisabled(AccountDisabledEvent event) {
        fireEvent(event);
    }
}
