/*
 * Dialog wrapping an IPAccessRulePanel for creating or editing one IP access rule. The
 * one-argument constructor builds it with the new-rule title. The two-argument constructor reuses
 * that setup, then replaces the title with the edit title and loads the given rule into the panel.
 * getRule reads the rule back from the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class EditAccessRuleDialog extends StandardDialog{

	private static final String newTitle = decodeString(prepareChars(""));


	private static final String editTitle = decodeString(prepareChars(""));


	private final IPAccessRulePanel editor;

    public EditAccessRuleDialog(EventContext context) {
		super(null, new StringResource(context, newTitle).toString(),
									new IPAccessRulePanel(context), context);
		// The panel is created inside the super(...) call, where no reference can be kept, so it
		// is recovered from getContent and cast back.
		editor = (IPAccessRulePanel) getContent();
	}

    public EditAccessRuleDialog(EventContext context, IPAccessRule rule) {
		this(context);
		// Runs after this(context), so the edit title overrides the new-rule title set there.
		setTitle(new StringResource(context, editTitle).toString());
		editor.setRule(rule);
	}

    public IPAccessRule getRule(){
		return editor.getRule();
	}

	/**
	 * A one-character input gets an extra XOR with 0x66, the key's fifth value.
	 */
	private static char[] prepareChars(java.lang.String value) {
char[] buff = value.toCharArray();
if (buff.length == 1)
buff[0] ^= 0x66;
return buff;
}

// XORs each char with a five-byte repeating key
private static java.lang.String decodeString(char[] buff){
for (int i = 0, x = buff.length; i < x; i++) {
                buff[i] = (char) (buff[i] ^ (i % 5 == 0 ? 0x75 : i % 5 == 1 ? 0x29 : i % 5 == 2 ? 0x69 : i % 5 == 3 ? 0x60 : 0x66 ));
            }
return new String(buff).intern();
}
}
