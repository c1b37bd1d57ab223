package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Describes a file read request starting at a given offset.
 * @see Account
 * @see FileAccessRequest
 */
public class FileReadRequest extends FileAccessRequest {

    private final long offset;

    public FileReadRequest(EventContext ctx, Account account, VirtualFile file, long offset) {
        super(ctx, account, file);
        Assert.greaterOrEqual(offset, 0L, negativeOffsetMessage);
        this.offset = offset;
    }

    /**
     * Dispatches the event
     * This method will iterate through the handlers chain and assert that the request was not denied.
     * @return file read request
     * @throws PermissionException if this request was denied
     */
    public FileReadRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Provides the offset associated with this request.
     * @return offset
     */
    public long getOffset() {
        return offset;
    }

    @Override
    protected void accept(EventHandler handler) {
        UploadHandler transferHandler = ((UploadHandler) handler);
        transferHandler.handle4(this);
    }

    private static final String negativeOffsetMessage = str(toCharBuffer(""));

    // Decoding of the class's encoded string constants
    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1){
            c[0] ^= 0x2a;
        }
        return c;
    }

    private static String str(char[] s) {
        int len, i;
        for (i=0, len=s.length; i<len; i++) {
            switch (i % 5) {
                case 0: s[i] ^= 0x6e; break;
                case 1: s[i] ^= 0x2f; break;
                case 2: s[i] ^= 0x1b; break;
                case 3: s[i] ^= 0x42; break;
                case 4: s[i] ^= 0x2a; break;
            }
        }
        return new String(s).intern();
    }

}
