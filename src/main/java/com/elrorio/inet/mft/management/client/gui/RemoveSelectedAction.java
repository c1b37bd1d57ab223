/*
 * Removes the entry currently selected in a KeyStorePanel after a confirmation dialog that shows
 * the entry's label. When nothing is selected, the action does nothing. The four texts are static
 * constants built at class load by the two private helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class RemoveSelectedAction extends ContextAction {

	private static final String actionName;

	private static final String actionDescription;

	private static final String confirmTitle;

	private static final String confirmMessage =
			decodeChars(toCharBuffer(""));

	private final KeyStorePanel selector;

	static {
		// Runs after the confirmMessage initialiser, so all constants are set before the
		// constructor uses them.
		confirmTitle = decodeChars(toCharBuffer(""));
		actionName = decodeChars(toCharBuffer(""));
		actionDescription = decodeChars(toCharBuffer(""));
	}

	public RemoveSelectedAction(EventContext context, KeyStorePanel selector) {
		super(context, actionName, actionDescription);
		Assert.notNull(selector);
		this.selector = selector;
	}

	public void actionPerformed(ActionEvent e) {
		LabelProvider selectedEntry = selector.getSelectedEntry();
		// No selection ends the action before any dialog is shown.
		if (selectedEntry == null) {
			return;
		}
		if (confirm(selectedEntry.getLabel())) {
			// There is no try/catch here, so an exception from removeEntry reaches the caller of
			// actionPerformed.
			selector.removeEntry(selectedEntry);
		}
	}

	private boolean confirm(String entryName) {
		return new Confirmation(context, confirmTitle, confirmMessage).show(entryName);
	}

	// Prepares an encoded string constant for decoding
	private static char[] toCharBuffer(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input gets this extra XOR with 0xf.
			chars[0] ^= 0xf;
		}
		return chars;
	}

	// XOR-decodes a string constant with a repeating five-value key
	private static String decodeChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 15;
					break;
			}
			// The key cycles 10, 47, 52, 101, 15; for example, index 6 gives 6 % 5 = 1 and key 47.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
