/*
 * Carries a non-empty name and a non-null array of account templates to handlers. fire walks the
 * registered handlers and accept passes the event to each one through onTemplates, so every
 * handler reached here must implement TemplateListener2.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesEvent
		extends Event {

	private final String name;
	private final AccountTemplate[] templates;

	public static boolean alternate = false;

	public AccountTemplatesEvent(EventContext context, String name, AccountTemplate[] accountTemplates) {
		super(context);
        boolean alt = alternate;
		Assert.isValidString(name);
		this.name = name;
		Assert.notNull(accountTemplates);
		this.templates = accountTemplates;
		if (Event.counter
				!= 0) {
            alternate = !alt;
        }
	}

	public String getName() {
		return name;
	}

	public AccountTemplate[] getTemplates() {
		// Returns the array stored by the constructor itself, so callers share it with whoever
		// created the event.
		return templates;
	}

	public void fire() {
		iterateHandlers();
	}

	/**
	 * A handler that does not implement TemplateListener2 makes this cast throw
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((TemplateListener2) handler).onTemplates(this);
	}

}
