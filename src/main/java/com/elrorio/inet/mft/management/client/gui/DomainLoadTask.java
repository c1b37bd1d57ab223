/*
 * Long-running task that fetches the list of domain descriptors. It wraps a DomainListTask in
 * ServiceLongTask; callers run perform() and then read the descriptors from the wrapped worker.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainListTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DomainLoadTask extends ServiceLongTask {
    public DomainLoadTask(EventContext eventContext) {
        super(eventContext,
                new StringResource(eventContext, titleKey).toString(),
                true,
                new DomainListTask(eventContext));
    }

    /**
     * Casts the inherited worker back to the DomainListTask passed in the constructor; read this
     * after perform() has finished.
     */
    public DomainDescriptor[] getDomainDescriptors() {
        return ((DomainListTask) worker).getDomainDescriptors();
    }

    /**
     * Returns this so a call can be chained as perform().getDomainDescriptors(); a failed load
     * surfaces from assertSuccess as a Throwable.
     */
    public DomainLoadTask perform() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private static final String titleKey =
            decodeString(decodeChars(""));

    /**
     * Only a one-char input gets an XOR here; other inputs are returned as plain char arrays.
     */
    private static char[] decodeChars(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x13;
        }

        return c;
    }

    /**
     * Applies a repeating five-value XOR key by position and interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 95;
                    break;
                case 1:
                    c[i] ^= 48;
                    break;
                case 2:
                    c[i] ^= 16;
                    break;
                case 3:
                    c[i] ^= 36;
                    break;
                default:
                    c[i] ^= 19;
            }
        }
        return new String(c).intern();
    }
}
