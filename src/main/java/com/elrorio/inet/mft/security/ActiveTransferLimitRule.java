/*
 * Denies a transfer when the position carried by a PositionEvent reaches a fixed limit. The
 * constructor checks the limit, logs, and then registers the rule with the domain's event context.
 * From then on, onConnectionEvent receives each PositionEvent. The rule itself holds no mutable
 * state; the event carries the position and the denial.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.ActiveTransferLimitExceededException;
import com.elrorio.inet.vfs.ConnectionEventHandler;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ActiveTransferLimitRule extends AbstractDomainService implements ConnectionEventHandler {

    /**
     * Built once at class load by passing each constant through toChars and then decode. Index 1
     * is the assertion message and index 0 is the log prefix.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    private final int maxActiveTransfers;

    public ActiveTransferLimitRule(Domain domain, int maxActiveTransfers) {
        super(domain);

        // A negative limit is rejected. Zero is allowed, and it denies every position from 0 up.
        Assert.greaterOrEqual(maxActiveTransfers, 0L, strings[1]);
        this.maxActiveTransfers = maxActiveTransfers;

        logger.log(Level.INFO, strings[0] + eventContext);
        // Binding comes last, after the final field is set, so no event reaches the rule before
        // maxActiveTransfers holds its value.
        bindEvents();
    }

    public int getMaxActiveTransfers() {
        return maxActiveTransfers;
    }

    public void onConnectionEvent(PositionEvent positionEvent) {
        // The check uses >= with a zero-based position. With a limit of 3, positions 0, 1 and 2
        // pass, and 3 or more get ActiveTransferLimitExceededException.
        if (positionEvent.getPosition() >= maxActiveTransfers) {
            positionEvent.setDenied(new ActiveTransferLimitExceededException());
        }
    }

    /**
     * The base bindings are made first and the PositionEvent binding after them. unbindEvents
     * undoes the two in reverse order.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventContext.bind(PositionEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(PositionEvent.class, this);
        super.unbindEvents();
    }

    // Turns an encoded constant into its character array.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered here, by XOR with the same value the decoder uses
        // for index 4.
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key for each character depends on its index mod 5. Indexes 0 and 5 share one
            // key, 1 and 6 the next, and so on.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning means equal decoded texts share a single String instance.
        return new String(chars).intern();
    }
}
