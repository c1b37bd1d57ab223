/*
 * An action whose only work is to ask an AuthenticationServicePanel to restore its selection. Its
 * label and description are the two entries of a static array that is filled when the class loads.
 * The delegate must be non-null, which the constructor asserts.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class LabelledDelegateAction extends ContextAction
{
  private final AuthenticationServicePanel delegate;
  private static final String[] labels = new String[]
    {
      decodeChars(toCharBuffer("")),
      decodeChars(toCharBuffer(""))
    };

  public LabelledDelegateAction(EventContext context, AuthenticationServicePanel delegate)
  {
    super(context, labels[0], labels[1]);
    Assert.notNull(delegate);
    this.delegate = delegate;
  }

  public void actionPerformed(ActionEvent ev)
  {
    // Each invocation forwards to the delegate, and the event itself is ignored.
    delegate.restoreSelection();
  }



// Decodes an obfuscated string constant
private static char[] toCharBuffer(String buffer) {
	// Only a one-character input gets the extra XOR with 'g'.
	char[] chars = buffer.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ 'g');
	}
	return chars;
}

private static String decodeChars(char[] chars) {
	// Each char is XORed with the key for index mod 5, and the result is interned.
	for (int i = 0, len = chars.length; i < len; i++) {
		int key;
		switch (i % 5) {
			case 0: key = 23; break;
			case 1: key = 83; break;
			case 2: key = 57; break;
			case 3: key = 63; break;
			default: key = 103; break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
