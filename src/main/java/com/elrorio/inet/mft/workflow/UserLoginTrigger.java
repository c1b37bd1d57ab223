/*
 * Forwards user login events from a domain to its triggers: the constructor binds for
 * UserLoginEvent, handle passes each event to fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;

public class UserLoginTrigger extends EventTriggerBase implements UserLoginEvent.Handler {

    public UserLoginTrigger(Domain domain) {
        super(domain);

        domain.bind(UserLoginEvent.class, this);
    }

    public void destroy() {

        domain.unbind(UserLoginEvent.class, this);
    }

    public void handle(UserLoginEvent aEvent) {
        fireEvent(aEvent);
    }

}
