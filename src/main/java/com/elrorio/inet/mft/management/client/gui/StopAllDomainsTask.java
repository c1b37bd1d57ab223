/*
 * Wraps a StopAllDomainsOperation as a ServiceLongTask, with a title resolved through
 * StringResource. runToCompletion starts the task and then calls assertSuccess, so a failure
 * reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StopAllDomainsOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class StopAllDomainsTask extends ServiceLongTask {

    public StopAllDomainsTask(EventContext context) {
        super(
            context,
            new StringResource(context, StopAllDomainsTask.title).toString(),
            new StopAllDomainsOperation(context)
        );

    }

    /**
     * start and assertSuccess run in this order, and anything assertSuccess throws propagates to
     * the caller.
     */
    public void runToCompletion() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String title = StopAllDomainsTask.decodeString(
        StopAllDomainsTask.decodeChars("")
    );

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            // Five-position repeating key: index 4 uses 84.
            array[i] ^= (i % 5 == 0) ? 29 : (i % 5 == 1) ? 27 : (i % 5 == 2) ? 86 : (i % 5 == 3) ? 81 : 84;
        }

        return new String(array).intern();
    }

}
