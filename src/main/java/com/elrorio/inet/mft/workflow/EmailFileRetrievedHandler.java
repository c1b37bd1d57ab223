/*
 * Relays EmailFileRetrievedEvent into the trigger machinery: the constructor binds this object to
 * its domain for that event class, and handle passes each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;

public class EmailFileRetrievedHandler extends EventTriggerBase implements EmailFileRetrievedEvent.Handler {

    public EmailFileRetrievedHandler(Domain domain) {
        super(domain);
        this.domain.bind(EmailFileRetrievedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(EmailFileRetrievedEvent.class, this);
    }

    public void handle(EmailFileRetrievedEvent event) {
        fireEvent(event);
    }

}
