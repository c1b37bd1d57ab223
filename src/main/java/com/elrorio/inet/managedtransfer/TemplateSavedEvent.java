/*
 * Carries the template TemplateManager just stored, so handlers receive the saved object itself;
 * accept dispatches it to each TemplateSavedHandler.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This event should be posted by template manager when new or changed template was saved
 */
public class TemplateSavedEvent extends AbstractDomainEvent {

    private final AccountTemplate template;

    public TemplateSavedEvent(EventContext context, AccountTemplate template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    /**
     * Read from the held template on each call, which the constructor guarantees is not null.
     */
    public String getTemplateName() {
        return template.getName();
    }

    protected void accept(EventHandler handler) {
        ((TemplateSavedHandler)handler).handle(this);
    }
}
