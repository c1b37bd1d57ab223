/*
 * Runs an authentication test against one service as a ServiceLongTask titled from a string
 * resource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestAuthenticationServiceOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TestAuthenticationServiceTask extends ServiceLongTask {
    private static final String titleKey = decode(toChars(""));

    public TestAuthenticationServiceTask(EventContext context, ServiceDescriptor descriptor, String login, String password) {
        // The login and password are passed straight into the TestAuthenticationServiceOperation
        // that the base task executes.
        super(context, new StringResource(context, titleKey).toString(), new TestAuthenticationServiceOperation(context, descriptor, login, password));
    }

    /**
     * Starts the task, then calls assertSuccess; unlike ReportLoadTask it returns nothing, because
     * there is no result to read.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    // first step of decoding the masked string constants
    private static char[] toChars(String s) {
        // Only a one-character input is XORed with 0x71 before decode; longer inputs pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // second step of decoding the masked string constants
    private static String decode(char[] chars) {
        // Per-position XOR with keys cycling through 8, 118, 27, 67 and 113; index 6 uses 6 % 5 =
        // 1, so key 118. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
