/*
 * Runs a DirectoryMonitorCommand for one directory as a service long task, with its title taken
 * from a string resource, and lets a caller run it and receive any failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DirectoryMonitorTask extends ServiceLongTask {

    public DirectoryMonitorTask(EventContext context, String directory, DirectoryMonitor monitor) {
        super(context, (new StringResource(context, titleKey)).toString(), new com.elrorio.inet.mft.management.DirectoryMonitorCommand(context, directory, monitor));
    }

    /**
     * Calls start, then assertSuccess. Any Throwable either of them raises propagates to the
     * caller, as the signature allows.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A single-character array is XORed once with 104 before decodeString applies its own key.
     * Other lengths are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int i = 0;
            ac[i] ^= 104;
        }
        return ac;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] ac) {
        // Works in place, picking each character's key by its position modulo 5, and interns the
        // result.
        char[] ac1 = ac;
        int k = 0;
        for (int l1 = ac1.length; l1 > k; k++) {
            char[] ac2 = ac1;
            int l = k;
            int i2 = ac2[l];
            int j1;
            switch (k % 5) {
                case 0:
                    j1 = 30;
                    break;

                case 1:
                    j1 = 56;
                    break;

                case 2:
                    j1 = 44;
                    break;

                case 3:
                    j1 = 95;
                    break;

                default:
                    j1 = 104;
                    break;
            }
            ac2[l] = (char) (i2 ^ j1);
        }

        return (new String(ac1)).intern();
    }

    /**
     * Resource key for the task title, resolved through StringResource in the constructor.
     */
    private final static String titleKey = decodeString(decodeChars(""));
}
