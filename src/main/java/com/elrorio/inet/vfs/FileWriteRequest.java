/*
 * Represents a request to write to a file on behalf of an account, carrying a non-negative long
 * value that is checked when the request is built. Callers construct it and then call dispatch,
 * which runs the handler chain through accept and throws PermissionException if any handler denied
 * the request. Each handler receives the request through DeleteHandler.handle6.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Describes a file write request starting at a given offset.
 * @see Account
 * @see FileAccessRequest
 */
public class FileWriteRequest extends FileAccessRequest {

    private final long length;

    public FileWriteRequest(EventContext ctx, Account account, VirtualFile file, long offset) {
        super(ctx, account, file);
        // Assert.greaterOrEqual rejects a negative value before it is stored, so getLength never
        // returns less than zero; zero itself is accepted.
        Assert.greaterOrEqual(offset, 0L, negativeLengthMessage);
        this.length = offset;
    }

    public FileWriteRequest dispatch() throws PermissionException {
        // iterateHandlers must run before assertNotDenied, because a denial can only be recorded
        // while the handlers see the request; returning this lets the caller chain off dispatch.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getLength() {
        return length;
    }

    @Override
    protected void accept(EventHandler handler) {
        // The cast throws ClassCastException if a handler registered for this request is not a
        // DeleteHandler.
        DeleteHandler deleteHandler = ((DeleteHandler) handler);
        deleteHandler.handle6(this);
    }

    private static final String negativeLengthMessage = str(toCharBuffer(""));

    // Decoding of the class's encoded string constants
    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x6b;
        }
        return c;
    }

    private static String str(char[] s) {
        int len, i;
        for (i = 0, len = s.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    s[i] ^= 0x6c;
                    break;
                case 1:
                    s[i] ^= 0x20;
                    break;
                case 2:
                    s[i] ^= 0x42;
                    break;
                case 3:
                    s[i] ^= 0x10;
                    break;
                case 4:
                    s[i] ^= 0x6b;
                    break;
            }
        }
        return new String(s).intern();
    }

}
