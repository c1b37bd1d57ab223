/*
 * Long-running service task that stores a Group under a domain through a StoreGroupOperation, with
 * a title taken from a string resource. executeSync starts the task and then calls assertSuccess,
 * so a caller sees either a normal return or whatever that check throws.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreGroupOperation;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class StoreGroupTask
    extends ServiceLongTask
{
    /**
     * Resolved once at class load; each task then looks it up through StringResource in its own
     * context.
     */
    private static final String titleKey = decodeString(decodeChars(""));

    public StoreGroupTask(EventContext context, String domain, Group group)
    {
        super(context, new StringResource(context, titleKey).toString(),
              new StoreGroupOperation(context, domain, group));
    }

    public void executeSync()
        throws Throwable
    {
        // start must come before assertSuccess, since the outcome can be checked only after the
        // task has been started.
        start();
        assertSuccess();
    }

    private static char[] decodeChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x22;
        }
        return buf;
    }

    // Removes the repeating XOR mask from a stored string.
    private static String decodeString(char[] buf) {
        for (int i = 0, len; i < (len = buf.length); i++) {
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 53 : (i % 5 == 1 ? 119 : (i % 5 == 2 ? 8 : (i % 5 == 3 ? 73 : 34)))));
        }
        return (new String(buf)).intern();
    }

}
