/*
 * Forwards password-changed events from a domain to its triggers: the constructor binds for
 * UserPasswordChangedEvent, handle passes each event to fireEvent, and destroy undoes the binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;

public class UserPasswordChangedTrigger extends EventTriggerBase implements UserPasswordChangedEvent.Handler {

    public UserPasswordChangedTrigger(Domain domain) {
        super(domain);

        domain.bind(UserPasswordChangedEvent.class, this);
    }

    public void destroy() {

        domain.unbind(UserPasswordChangedEvent.class, this);
    }

    public void handle(UserPasswordChangedEvent aEvent) {
        fireEvent(aEvent);
    }
}
