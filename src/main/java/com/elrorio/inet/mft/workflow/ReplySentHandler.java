/*
 * Relays ReplySentEvent into the trigger machinery: the constructor binds this object to its
 * domain for that event class, and handle passes each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;

public class ReplySentHandler extends EventTriggerBase implements ReplySentEvent.Handler {

    public ReplySentHandler(Domain domain) {
        super(domain);
        this.domain.bind(ReplySentEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(ReplySentEvent.class, this);
    }

    public void handle(ReplySentEvent event) {
        fireEvent(event);
    }

}
