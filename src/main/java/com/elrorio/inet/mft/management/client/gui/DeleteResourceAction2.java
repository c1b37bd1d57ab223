/*
 * Runs after the user confirms deletion of a named resource: it starts a ServiceTask for that
 * resource and waits for it to finish, then calls removeDomain on the management client. Any
 * failure is caught and fired as an ErrorEvent instead of reaching the caller. The name,
 * description and dialog texts are static constants built once at class load by the two private
 * helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteResourceAction2 extends ContextAction {

	private static final String actionName;

	private static final String actionDescription =
			decodeChars(toCharBuffer(""));

	private static final String confirmTitle;

	private static final String confirmMessage;

	private final String resourceName;

	private final ManagementClient resourceManager;

	static {
		// Runs once at class load, after the actionDescription initialiser above, so all four
		// constants are set before any constructor passes two of them to super.
		actionName = decodeChars(toCharBuffer(""));
		confirmMessage = decodeChars(toCharBuffer(""));
		confirmTitle = decodeChars(toCharBuffer(""));
	}

	public DeleteResourceAction2(
			EventContext context, String resourceName, ManagementClient resourceManager)
	{
		super(context, actionName, actionDescription);
		Assert.notNull(resourceName);
		this.resourceName = resourceName;
		Assert.notNull(resourceManager);
		this.resourceManager = resourceManager;
	}

	public void actionPerformed(ActionEvent e) {
		// A declined confirmation returns here, so neither the task nor the removal runs.
		if (!confirm()) {
			return;
		}
		try {
			// startAndWait blocks, so removeDomain is reached only after the task ends without
			// throwing; if the task throws, the domain is not removed.
			new ServiceTask(context, resourceName).startAndWait();
			resourceManager.removeDomain(resourceName);
		} catch (Throwable err) {
			new ErrorEvent(context, err, true).fire();
		}
	}

	private boolean confirm() {
		return new Confirmation(context, confirmTitle, confirmMessage).show(resourceName);
	}

	// Prepares an encoded string constant for decoding
	private static char[] toCharBuffer(String s) {
		// toCharArray gives decodeChars an array it can change in place; only a one-char input
		// gets the extra XOR with 0x15 first.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x15;
		}
		return chars;
	}

	// XOR-decodes a string constant with a repeating five-value key
	private static String decodeChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 21;
					break;
			}
			// The key cycles 79, 6, 111, 100, 21 by index; for example, index 7 gives 7 % 5 = 2
			// and key 111, and 'A' (65) at index 0 becomes 65 ^ 79 = 14.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
