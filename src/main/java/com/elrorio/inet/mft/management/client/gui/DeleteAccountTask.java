/*
 * Long-running task that removes one account from one domain. It wraps a DeleteAccountOperation in
 * the ServiceLongTask base under a localized title, and running it starts the work and then checks
 * the outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DeleteAccountTask extends ServiceLongTask {
    public DeleteAccountTask(EventContext eventContext, String domainName, String accountName) {
        // The title is looked up through StringResource when the task is built, so it follows the
        // context's resources.
        super(eventContext,
                new StringResource(eventContext, titleKey).toString(),
                new DeleteAccountOperation(eventContext,
                        domainName,
                        accountName));
    }

    public void runTask() throws Throwable {
        // start() has to come before assertSuccess(); a failed delete surfaces as the Throwable
        // this method declares.
        start();
        assertSuccess();
    }

    private static final String titleKey =
            decodeString(decodeChars(""));

    /**
     * Copies the text into a char array and XORs it only when it is exactly one char long.
     */
    private static char[] decodeChars(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x6c;
        }

        return c;
    }

    /**
     * XORs each char with a five-value key picked by index modulo 5, then returns the interned
     * string.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 101;
                    break;
                case 1:
                    c[i] ^= 29;
                    break;
                case 2:
                    c[i] ^= 89;
                    break;
                case 3:
                    c[i] ^= 15;
                    break;
                default:
                    c[i] ^= 108;
            }
        }
        return new String(c).intern();
    }
}
