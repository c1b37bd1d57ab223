package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;

/**
 * Relays the domain's command received events to workflow triggers, until destroy is called.
 */
public class CommandReceivedWorkflow extends EventTriggerBase implements CommandReceivedEvent.Handler {

    public CommandReceivedWorkflow(Domain domain) {
        super(domain);
        // Relaying begins in the constructor. Until destroy unbinds it, every command received
        // event goes to the triggers.
        this.domain.bind(CommandReceivedEvent.class, this);
    }

    public void destroy() {
        domain.unbind(CommandReceivedEvent.class, this);
    }

    public void handle(CommandReceivedEvent event) {
        fireEvent(event);
    }
}
