/*
 * Rejects file write requests whose length reaches a configured maximum. The constructor checks
 * that the maximum is not negative, logs it, and binds FileWriteRequest in the domain's event
 * context. From then on, handle6 checks each request. The rule holds no mutable state, so its
 * check needs no lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.DataSizeLimitExceededException;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.util.Assert;

import java.util.logging.Level;

/**
 * Limits the maximum size of data written to the file system.
 */
public class DataSizeLimitRule extends AbstractDomainService implements DeleteHandler {

    /**
     * Built once at class load. Index 1 is the assertion message and index 0 is the log prefix.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    private final long maxDataSize;

    public DataSizeLimitRule(Domain domain, long maxDataSize) {
        super(domain);
        // A negative maximum is rejected. A maximum of 0 is accepted.
        Assert.greaterOrEqual(maxDataSize, 0L, strings[1]);
        this.maxDataSize = maxDataSize;

        logger.log(Level.INFO, strings[0] + eventContext);
        // Binding happens last, so maxDataSize is set before any request arrives.
        bindEvents();
    }

    public long getMaxDataSize() {
        return maxDataSize;
    }

    public void handle6(FileWriteRequest e) {
        // The check uses >=. With a maximum of 1000, a length of 999 passes and a length of 1000
        // is denied with DataSizeLimitExceededException. A maximum of 0 denies every request, even
        // one with length 0.
        if (e.getLength() >= maxDataSize) {
            e.setDenied(new DataSizeLimitExceededException());
        }
    }

    @Override
    protected synchronized void bindEvents() {
        // The base class binds first, then FileWriteRequest. unbindEvents reverses this order.
        super.bindEvents();
        eventContext.bind(FileWriteRequest.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(FileWriteRequest.class, this);
        super.unbindEvents();
    }

    // Turns an encoded constant into its character array.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is flipped with the key for index 4.
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by index mod 5, so five keys are used in turn along the array.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned.
        return new String(chars).intern();
    }
}
