/*
 * Wraps a KickUserOperation for one account in one domain as a ServiceLongTask, with a title
 * resolved through StringResource. runToCompletion starts the task and then calls assertSuccess,
 * so a failure reaches the caller as a thrown Throwable. DeleteAccountAction uses it this way.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.KickUserOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class KickUserTask extends ServiceLongTask {

    public KickUserTask(
        EventContext context,
        String domainName,
        String accountName,
        boolean disableAccount
    ) {
        super(
            context,
            new StringResource(context, KickUserTask.title).toString(),
            new KickUserOperation(context, domainName, accountName, disableAccount)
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

    /**
     * The title key is decoded once at class initialization and resolved through StringResource in
     * each constructor call.
     */
    private static final String title = KickUserTask.decodeString(
        KickUserTask.decodeChars("")
    );

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            // Five-position repeating key: index 1 uses 73.
            array[i] ^= (i % 5 == 0) ? 3 : (i % 5 == 1) ? 73 : (i % 5 == 2) ? 42 : (i % 5 == 3) ? 96 : 59;
        }

        return new String(array).intern();
    }

}
