/*
 * Forwards user disconnect events from a domain to its triggers: the constructor binds for
 * UserDisconnectEvent, handle passes each event to fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;

public class UserDisconnectTrigger extends EventTriggerBase implements UserDisconnectEvent.Handler {

    public UserDisconnectTrigger(Domain domain) {
        super(domain);

        domain.bind(UserDisconnectEvent.class, this);
    }

    public void destroy() {

        domain.unbind(UserDisconnectEvent.class, this);
    }

    public void handle(UserDisconnectEvent aEvent) {
        fireEvent(aEvent);
    }

}
