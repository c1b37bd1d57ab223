/*
 * Long-running task that stores a resource descriptor into a named domain through a
 * StoreResourceOperation, with a localized title. startAndWait starts the task and throws if it
 * failed. It returns nothing, so success is shown only by the absence of an exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreResourceOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

final class StoreResourceTask extends ServiceLongTask {

    private static final String title = encode(prepare(""));

    public StoreResourceTask(EventContext context, String domainName, ResourceDescriptor descriptor) {
        // The domain name and descriptor go straight to the operation, which does the storing.
        super(context, new StringResource(context, title).toString(), new StoreResourceOperation(context, domainName, descriptor));
    }

    public void startAndWait() throws Throwable {
        // assertSuccess runs after start, so a failed store surfaces here as a thrown Throwable.
        start();
        assertSuccess();
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed before encode runs.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // The key is picked by position modulo 5, so keys cycle through five values.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
