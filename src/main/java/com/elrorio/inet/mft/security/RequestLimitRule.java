/*
 * Denies an OffsetEvent when its offset reaches a fixed maximum. The constructor rejects a
 * negative limit, logs, and binds OffsetEvent in the domain's event context. onFileEvent then
 * checks every such event. The rule keeps no mutable state, so no locking is needed in the check.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.FileEventHandler;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.RequestLimitExceededException;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class RequestLimitRule extends AbstractDomainService implements FileEventHandler {

    /**
     * Built once at class load. Index 0 is the assertion message and index 1 is the log prefix.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    private final int maxRequests;

    public RequestLimitRule(Domain domain, int maxRequests) {
        super(domain);

        Assert.greaterOrEqual(maxRequests, 0L, strings[0]);
        this.maxRequests = maxRequests;

        logger.log(Level.INFO, strings[1] + eventContext);
        // Binding comes last, after maxRequests is set.
        bindEvents();
    }

    public int getMaxRequests() {
        return maxRequests;
    }

    public void onFileEvent(OffsetEvent offsetEvent) {
        // The check uses >=. With a maximum of 10, offsets 0 to 9 pass and 10 or more get
        // RequestLimitExceededException. A maximum of 0 denies every event.
        if (offsetEvent.getOffset() >= maxRequests) {
            offsetEvent.setDenied(new RequestLimitExceededException());
        }
    }

    @Override
    protected synchronized void bindEvents() {
        // The base class binds first, then OffsetEvent. unbindEvents reverses this order.
        super.bindEvents();
        eventContext.bind(OffsetEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(OffsetEvent.class, this);
        super.unbindEvents();
    }

    // Turns an encoded constant into its character array.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is flipped with the key for index 4.
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on index mod 5.
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned.
        return new String(chars).intern();
    }
}
