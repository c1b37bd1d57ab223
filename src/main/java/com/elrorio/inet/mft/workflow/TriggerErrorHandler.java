/*
 * Binds itself to the domain for TriggerErrorEvent on construction, passes each event it receives
 * to the inherited fireEvent, and unbinds on destroy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.Event;

public class TriggerErrorHandler extends EventTriggerBase implements TriggerErrorEventHandler {

    public TriggerErrorHandler(Domain domain) {
        super(domain);
        this.domain.bind(TriggerErrorEvent.class, this);
    }

    public void destroy() {
        domain.unbind(TriggerErrorEvent.class, this);
    }

    /**
     * Clears allowErrorEvent on every trigger it accepts, so actions failing under those triggers
     * raise no further TriggerErrorEvent.
     */
    @Override
    public synchronized void addTrigger(Trigger trigger) {
        super.addTrigger(trigger);
        trigger.setAllowErrorEvent(false);
    }

    public void onTriggerError(TriggerErrorEvent event) {
        fireEvent((Event) event);
    }
}
