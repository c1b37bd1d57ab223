/*
 * Denies file read requests whose offset reaches a configured maximum. The constructor checks that
 * the maximum is not negative, logs it, and binds FileReadRequest in the domain's event context.
 * handle4 then checks each request against the maximum. The rule holds no mutable state.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.FileSizeLimitExceededException;
import com.elrorio.inet.vfs.UploadHandler;
import com.elrorio.util.Assert;

import java.util.logging.Level;

/**
 * Limits the maximum size of a download.
 */
public class FileSizeLimitRule extends AbstractDomainService implements UploadHandler {

    /**
     * Built once at class load. Index 1 is the assertion message for a negative maximum and index
     * 0 is the log prefix.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    private final long maxFileSize;

    public FileSizeLimitRule(Domain domain, long maxFileSize) {
        super(domain);
        Assert.greaterOrEqual(maxFileSize, 0L, strings[1]);
        this.maxFileSize = maxFileSize;

        logger.log(Level.INFO, strings[0] + eventContext);
        // Binding comes last, so the field is already assigned when requests arrive.
        bindEvents();
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void handle4(FileReadRequest e) {
        // The check uses >=. With a maximum of 500, offsets 0 to 499 pass and offset 500 gets
        // FileSizeLimitExceededException. A maximum of 0 denies every read.
        if (e.getOffset() >= maxFileSize) {
            e.setDenied(new FileSizeLimitExceededException());
        }
    }

    @Override
    protected synchronized void bindEvents() {
        // The base class binds first, then FileReadRequest. Unbinding mirrors this in reverse.
        super.bindEvents();
        eventContext.bind(FileReadRequest.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(FileReadRequest.class, this);
        super.unbindEvents();
    }

    // Turns an encoded constant into its character array.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, by XOR with the key for index 4.
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with index mod 5.
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned.
        return new String(chars).intern();
    }
}
