/*
 * Domain event that Trigger fires when an action fails or is canceled. It carries that trigger and
 * action, and exposes the trigger name, the action's class name and its result message to
 * TriggerErrorEventHandler listeners.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TriggerErrorEvent extends AbstractDomainEvent {

    private final Trigger trigger;

    private final AbstractAction action;

    public TriggerErrorEvent(Domain domain, Trigger trigger, AbstractAction action) {
        super(domain);
        Assert.notNull(trigger);
        this.trigger = trigger;
        Assert.notNull(action);
        this.action = action;
    }

    public String getTriggerName() {
        return trigger.getName();
    }

    public String getActionClass() {
        return action.getClass().getName();
    }

    /**
     * Holds the message set in the action's onDone: the cancel text, or the error's message.
     */
    public String getActionMessage() {
        return action.getResultMessage();
    }

    @Override
    public void fire() {
        iterateHandlers();
    }

    /**
     * Casts the handler to TriggerErrorEventHandler; a handler of another type raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TriggerErrorEventHandler) handler).onTriggerError(this);
    }
}
