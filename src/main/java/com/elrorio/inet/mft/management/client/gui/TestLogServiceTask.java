/*
 * Long-running task that tests a log service by running a TestLogServiceOperation for the given
 * descriptor, titled with a string resource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestLogServiceOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TestLogServiceTask extends ServiceLongTask {

    private static final String title = decodeString(decodeChars(""));


    public TestLogServiceTask(EventContext context, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, title).toString(), new TestLogServiceOperation(context,
                descriptor));
    }

    /**
     * Starts the operation and then calls assertSuccess, declaring Throwable so callers handle any
     * failure themselves.
     */
    public void startAndWait()
            throws Throwable {
        start();
        assertSuccess();
    }

    // Decodes obfuscated string constants in two steps.
    private static char[] decodeChars(String s) {
        char test[] = s.toCharArray();
        if (test.length == 1) {
            int decoder = 117;
            test[0] ^= decoder;
        }
        return test;
    }

    /**
     * Despite its name this does the key pass: it XORs each char by index modulo 5 and interns the
     * string, while decodeChars only adjusts one-char inputs.
     */
    private static String decodeString(char chars[]) {
        int i = 0;
        for (int j = chars.length; i < j; i++)
            chars[i] ^= new int[] { 12, 12, 89, 65, 117 }[i % 5];

        return (new String(chars)).intern();
    }
}
