/*
 * Wraps a service operation for one host and service descriptor as a long-running task, with a
 * title from a localized string resource. It also offers a blocking run that starts the task and
 * then checks its outcome, so a failure reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DatabaseTask extends ServiceLongTask {

    private static final String title = decodeString(decodeChars(""));


    public DatabaseTask(EventContext context, String host, ServiceDescriptor serviceDescriptor) {
        // The title key is resolved through the context once per task, and the task's work is a
        // ServiceOperation built from the same context, host and descriptor.
        super(context, new StringResource(context, title).toString(), new ServiceOperation(context, host, serviceDescriptor));
    }


    /**
     * Calls start and then assertSuccess, so a task that did not succeed ends this call with a
     * Throwable.
     */
    public void runSynchronously() throws Throwable {
        start();
        assertSuccess();
    }


    private static char[] decodeChars(String source) {
        char[] buffer = source.toCharArray();
        // A one-character input gets an extra XOR with the key's fifth value before the positional
        // key below is applied.
        if (buffer.length == 1) {
            buffer[0] ^= 109;
        }
        return buffer;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(final char[] buffer) {
        for (int i = 0, I = buffer.length; i < I; ++i) {
            final char[] b = buffer;
            final int offset = i;
            b[offset] ^= i % 5 == 0 ? 25 : i % 5 == 1 ? 37 : i % 5 == 2 ? 25 : i % 5 == 3 ? 40 : 109;
        }
        return new String(buffer).intern();
    }
    
    
}
