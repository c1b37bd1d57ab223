/*
 * Looks up an account template by name. Handlers supply a match through setTemplate,
 * dispatchOrFail throws MissingTemplateException when none did, and createAccount then builds an
 * account from the template that was found.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This event can be fired to retrieve template
 */
public class GetTemplateEvent extends Event {

    private final String name;
    private AccountTemplate template;

    public GetTemplateEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    /**
     * Also marks the event handled; null is rejected, so template stays null only when no handler
     * answered.
     */
    public void setTemplate(AccountTemplate template) {
        Assert.notNull(template);
        this.template = template;
        setHandled();
    }

    /**
     * Needs a template set first, as after a successful dispatchOrFail; before that, template is
     * null.
     */
    public Account createAccount(String userName, String emailAddress, char [] password) {
        return template.createAccount(userName, emailAddress, password);
    }

    public GetTemplateEvent dispatchOrFail() throws MissingTemplateException {
        iterateHandlers();
        if(template == null) {
            throw new MissingTemplateException();
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GetTemplateHandler)handler).handle(this);
    }
}
