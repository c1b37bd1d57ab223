/*
 * Runs a StartAllDomainsOperation as a ServiceLongTask with a localized title. runToCompletion
 * starts the task and then rethrows any failure it recorded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartAllDomainsOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class StartAllDomainsTask
	extends ServiceLongTask {

	public StartAllDomainsTask(EventContext context) {
		super(context, new StringResource(context, titleKey).toString(), new StartAllDomainsOperation(context));
	}

	public void runToCompletion()
		throws Throwable {
		start();
		// Called after start, so the outcome of that run is reported as a thrown Throwable.
		assertSuccess();
	}

    // Single-character constants get an extra XOR before the positional decoding.
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // The character array comes from toCharArray, so modifying it in place leaves the literal
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    // Restores a string constant stored in XOR-masked form.
    private static String decodeString(char[] chars) {
        // Keys depend on index modulo 5; for example, index 6 gives 6 % 5 = 1 and key 102.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

	/**
	 * Resolved once at class initialization and used as the StringResource key for the task title.
	 */
	private static final String titleKey = decodeString(encodeChars(""));
}
