/*
 * Carries the template TemplateManager dropped from its map, so handlers can still read its
 * contents after removal; accept hands it to each TemplateRemovedHandler.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This event should be posted by template manager when template is removed
 */
public class TemplateRemovedEvent extends AbstractDomainEvent {

    private final AccountTemplate template;

    public TemplateRemovedEvent(EventContext context, AccountTemplate template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    /**
     * The constructor rejects a null template, so the held template is always present here.
     */
    public String getTemplateName() {
        return template.getName();
    }

    protected void accept(EventHandler handler) {
        ((TemplateRemovedHandler)handler).handle(this);
    }

    public static boolean checksEnabled = false;
}
