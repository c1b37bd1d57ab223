/*
 * Loads the IP access rules for the item named by the target IPAccessPanel and hands them to that
 * panel. An AccessRuleLoadTask fetches the rules and setRules fills the panel. Any Throwable along
 * the way is fired as an ErrorEvent, so a failed task leaves the panel's current rules untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class IPAccessRuleLoadAction extends ContextAction {

	private static final String name = decodeString(decodeChars(""));
	private static final String description = decodeString(decodeChars(""));
	/**
	 * Panel that supplies the item name and receives the loaded rules.
	 */
	private final IPAccessPanel target;

	public IPAccessRuleLoadAction(EventContext context, IPAccessPanel target) {
		super(context, name, description);
		Assert.notNull(target);
		this.target = target;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The item name is read from the panel each time the action runs, not when the action
			// is constructed, so the load follows the panel's current item.
			IPAccessRule[] rules = new AccessRuleLoadTask(context, target.getItemName()).runTask().getRules();
			target.setRules(rules);
		} catch (Throwable ex) {
			// Errors are reported through the context instead of escaping the action handler.
			new ErrorEvent(context, ex, true).fire();
		}
	}

	/**
	 * A one-character input is XORed with a fixed constant; any other length is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0x43);
		return cs;
	}

	/**
	 * XORs each char in place, last index first, with one of five constants picked by index % 5,
	 * then interns the result.
	 */
	private static String decodeString(char[] cs){
		char[] chars;
		int remaining;
		for (remaining = (chars=cs).length; remaining>0; remaining--){
			int i = remaining-1;
			int j = i % 5;
			switch (j){
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x10);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0x47);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x6f);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x47);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0x43);
			}
		}
		return new String(chars).intern();
	}
}
