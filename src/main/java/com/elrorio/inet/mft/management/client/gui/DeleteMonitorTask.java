/*
 * Wraps a DeleteMonitorOperation for one named monitor in a domain as a ServiceLongTask. Its title
 * is resolved from a string resource when the task is built. runTask calls start and then
 * assertSuccess, so callers make one call declared to throw Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteMonitorOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DeleteMonitorTask extends ServiceLongTask {

    // private/protected static final: -------------------------------------

    private static final String titleKey = decode(xorChars(""));

    public DeleteMonitorTask(EventContext eventContext, String domainName, String monitorName) {
        // The title is resolved once, at construction, through the event context.
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new DeleteMonitorOperation(eventContext, domainName, monitorName));
    }


    // public: -------------------------------------------------------------

    public void runTask() throws Throwable {
        start();
        // Must follow start so that it checks the outcome of the run just started.
        assertSuccess();
    }
    private static char[] xorChars(String data) {
        char[] s = data.toCharArray();
        if (s.length == 1) s[0] ^= 0x16;
        return s;
    }
    
    // XOR-decodes an encoded string constant
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each character in place with one of five values chosen by index modulo 5.
            chars[i] ^= i % 5 == 0 ? 0x7B : i % 5 == 1 ? 0x32 : i % 5 == 2 ? 0x03 : i % 5 == 3 ? 0x26 : 0x16;
        }
        return new String(chars).intern();
    }

}
