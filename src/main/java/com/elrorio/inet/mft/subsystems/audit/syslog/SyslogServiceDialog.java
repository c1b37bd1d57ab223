/*
 * Runs a ServiceDescriptorTask for a named descriptor as a long GUI task with a localized title.
 * The constructor looks the title up through a StringResource keyed by a decoded constant and
 * passes it, with the task, to ServiceLongTask. runAndWait starts the task and then calls
 * assertSuccess.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.ServiceDescriptorTask;
import com.elrorio.inet.mft.management.client.gui.ServiceLongTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class SyslogServiceDialog extends ServiceLongTask {

    private static final String titleResourceKey = decodeString(decodeChars(""));

    public SyslogServiceDialog(EventContext context, String name, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, titleResourceKey).toString(), new ServiceDescriptorTask(context, name, descriptor));
    }

    /**
     * start is called before assertSuccess, and anything assertSuccess throws reaches the caller
     * unchanged.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Changes the input only when it is exactly one character, xoring that character with 60;
     * empty or longer input passes through unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 60);

        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, cnt = chars.length; i < cnt; i++) {
            // Each character is xored in place with one of five keys chosen by its index modulo 5,
            // and the result is interned.
            chars[i] = (char) (((int) chars[i]) ^ (i % 5 == 0 ? 1 :
                                              i % 5 == 1 ? 72 :
                                              i % 5 == 2 ? 23 :
                                              i % 5 == 3 ? 124 : 60));

        }
        return new String(chars).intern();
    }
}
