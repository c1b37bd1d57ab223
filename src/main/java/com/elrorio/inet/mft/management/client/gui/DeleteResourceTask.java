/*
 * Wraps a DeleteResourceOperation for one domain and resource name in a titled long-running task.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Long task that deletes a resource of a domain on the server.
 */
final class DeleteResourceTask extends ServiceLongTask {

	/**
	 * Resolved through StringResource at construction to form the task's title.
	 */
	private static final String title = decodeString(decodeChars(""));

    public DeleteResourceTask(EventContext eventContext, String domainName, String resourceName) {
		super(
                eventContext,
                new StringResource(eventContext, title).toString(),
                new com.elrorio.inet.mft.management.DeleteResourceOperation(eventContext, domainName, resourceName)
        );
	}

	/**
	 * Starts the task, then lets assertSuccess() report a failure through the Throwable this
	 * method declares.
	 */
	public void executeSync() throws Throwable {
		start();
		assertSuccess();
	}

    /**
     * Converts the literal to a char array, XORing its only char once more when it is one char
     * long.
     */
    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length == 1) {
            crypted[0] = (char)(crypted[0] ^ 3);
        }

        return crypted;
    }

    /**
     * XORs every char in place with a key chosen by index modulo 5 and returns the interned
     * result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 52;
                break;
            case 1:
                key = 50;
                break;
            case 2:
                key = 123;
                break;
            case 3:
                key = 55;
                break;
            default:
                key = 3;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
