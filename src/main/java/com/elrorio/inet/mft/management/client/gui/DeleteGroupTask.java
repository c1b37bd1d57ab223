/*
 * Deletes one group of a domain as a service long task. The constructor passes the superclass a
 * title, taken from a string resource whose key is built when the class loads, and a
 * DeleteGroupOperation for the given domain and group names. runTask starts the operation and then
 * calls assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteGroupOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DeleteGroupTask extends ServiceLongTask
{
  private static final String titleKey = decodeString(decodeChars(""));

  public DeleteGroupTask(EventContext context, String domainName, String groupName)
  {
    super(context, new StringResource(context, titleKey).toString(), new DeleteGroupOperation(context, domainName, groupName));
  }

  public void runTask() throws Throwable
  {
    // assertSuccess runs only after start returns. Anything either call throws leaves runTask
    // under its throws Throwable clause.
    start();
    assertSuccess();
  }



// Decodes an obfuscated string constant
private static char[] decodeChars(String s) {
	// Only a one-character input gets the extra XOR with 'c'.
	char[] chars = s.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ 'c');
	}
	return chars;
}

private static String decodeString(char[] chars) {
	// Each char is XORed with the key picked by index mod 5; index 5, for example, wraps back to
	// key 66. The result is interned.
	for (int i = 0, len = chars.length; i < len; i++) {
		int key;
		switch (i % 5) {
			case 0: key = 66; break;
			case 1: key = 108; break;
			case 2: key = 35; break;
			case 3: key = 45; break;
			default: key = 99; break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
