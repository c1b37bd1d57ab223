/*
 * Models an account event carrying a non-negative size limit. The event is handed to each handler
 * as a SizeEventHandler through recordTransfer, and it is dispatched by the inherited dispatch
 * with no denial check.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Size limit event
 */
public class SizeLimitEvent extends AccountEvent {

    private final long limit;

    private static final String strings =
        decodeString(
            toKeyedChars("")
        );

    public SizeLimitEvent(EventContext eventContext,
            Account account, VirtualFile target, long limit, boolean enabled) {
        super(eventContext, account, target, enabled);

        // This check follows the super call, so the account and target null checks, and any
        // counting, happen first. A limit of 0 is accepted, while a negative limit is rejected.
        Assert.greaterOrEqual(
            limit,
            0L,
            strings
        );

        this.limit = limit;
    }

    /**
     * @return the size limit.
     */
    public long getLimit() {
        return limit;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((SizeEventHandler)eventHandler).recordTransfer(this);
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= 'e';
        }

        return sarray;
    }

    /**
     * Each char is XORed with keys[i % 5], and the result is interned once for the assertion
     * message.
     */
    private static String decodeString(char[] c) {
        char[] keys = {']', 30, 23, 29, 'e'};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
