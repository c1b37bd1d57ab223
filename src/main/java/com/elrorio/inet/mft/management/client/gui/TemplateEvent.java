/*
 * Carries a name and collects an AccountTemplate array from a handler. request iterates the
 * handlers and then asserts the event was handled. A handler answers by calling setTemplates,
 * which stores the array and marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TemplateEvent extends Event
{
    private final String name;
    /**
     * Null until a handler calls setTemplates.
     */
    private AccountTemplate templates[];

    public TemplateEvent(EventContext context, String name)
    {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public AccountTemplate[] getTemplates()
    {
        return templates;
    }

    public void setTemplates(AccountTemplate accounttemplate[])
    {
        Assert.notNull(accounttemplate);
        templates = accounttemplate;
        setHandled();
    }

    /**
     * Returns this so a caller can chain calls, as in new TemplateEvent(ctx,
     * n).request().getTemplates().
     */
    public TemplateEvent request()
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler)
    {
        ((ServiceChangeHandler) eventhandler).handle(this);
    }
}
