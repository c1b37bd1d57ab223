/*
 * Carries a non-negative count through the permission handlers bound in an event context and turns
 * a denial into a PermissionException. Callers build it with a context and a count, then call
 * checkPermission, which runs every bound handler before checking the outcome.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class CountPermissionRequest extends PermissionRequest {

    private final int count;
    private static final String negativeCountMessage;

    static {
        String decoded = xorDecode(xorChars(""));
        negativeCountMessage = decoded;
    }

    public CountPermissionRequest(EventContext context, int count) {
        super(context);
        // Zero passes; only a negative count fails the assertion, which uses the message built in
        // the static block.
        Assert.greaterOrEqual(count, 0L, negativeCountMessage);
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Handlers run first so each can record a denial before assertNotDenied checks. Returning this
     * lets a caller chain getCount onto the call.
     */
    public CountPermissionRequest checkPermission() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Every handler bound for this request must be a CountPermissionHandler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((CountPermissionHandler) handler).checkDeviceLimit(this);
    }

    // First step of decoding an obfuscated string constant
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'A';
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
