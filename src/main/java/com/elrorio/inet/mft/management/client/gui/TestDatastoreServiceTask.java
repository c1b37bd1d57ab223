/*
 * Wraps a datastore service test operation for one descriptor in a titled long task. startAndWait
 * starts the task and then calls assertSuccess, which is declared to throw, so callers deal with a
 * failed test as an exception instead of checking a flag.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestDatastoreServiceOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TestDatastoreServiceTask extends ServiceLongTask {

    public TestDatastoreServiceTask(EventContext context, ServiceDescriptor descriptor) {
        // The title key is resolved through the context's string resources before the operation is
        // created.
        super(context, new StringResource(context, titleKey).toString(), new TestDatastoreServiceOperation(context, descriptor));
    }

    public void startAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Set once at class initialisation, before any constructor reads it.
     */
    private static final String titleKey = decodeString(toChars(""));

    /**
     * Only a one-character input is changed, by XOR with 0x79.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) chars[0] = (char) (chars[0] ^ 0x79);
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 1 gives key
     * 34.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 27;
                    break;
                }
                case 1: {
                    k = 34;
                    break;
                }
                case 2: {
                    k = 16;
                    break;
                }
                case 3: {
                    k = 58;
                    break;
                }
                default: {
                    k = 121;
                    break;
                }
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
