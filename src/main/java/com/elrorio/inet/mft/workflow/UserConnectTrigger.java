/*
 * Forwards user connect events from a domain to its triggers: the constructor binds for
 * UserConnectEvent, handle passes each event to fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;

public class UserConnectTrigger extends EventTriggerBase implements UserConnectEvent.Handler {

    public UserConnectTrigger(Domain domain) {
        super(domain);

        domain.bind(UserConnectEvent.class, this);
    }

    public void destroy() {

        domain.unbind(UserConnectEvent.class, this);
    }

    public void handle(UserConnectEvent aEvent) {
        fireEvent(aEvent);
    }
}
