/*
 * Forwards user logout events from a domain to its triggers: the constructor binds for
 * UserLogoutEvent, handle passes each event to fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;

public class UserLogoutTrigger extends EventTriggerBase implements UserLogoutEvent.Handler {

    public UserLogoutTrigger(Domain domain) {
        super(domain);

        domain.bind(UserLogoutEvent.class, this);
    }

    public void destroy() {

        domain.unbind(UserLogoutEvent.class, this);
    }

    public void handle(UserLogoutEvent aEvent) {
        fireEvent(aEvent);
    }

}
