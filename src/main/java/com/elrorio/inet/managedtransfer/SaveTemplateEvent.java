/*
 * Hands a template to handlers to store, adding it or replacing one with the same name in
 * TemplateManager; dispatch runs handlers without checking the result.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This event should be posted in order to store or change existing template
 */
public class SaveTemplateEvent extends Event {

    private final AccountTemplate template;

    public SaveTemplateEvent(EventContext context, AccountTemplate template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Each bound handler must be a SessionEventHandler, which TemplateManager implements through
     * handleEvent(SaveTemplateEvent).
     */
    protected void accept(EventHandler handler) {
        ((SessionEventHandler)handler).handleEvent(this);
    }
}
