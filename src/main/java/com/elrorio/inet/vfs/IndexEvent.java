/*
 * Account event that carries a long index and is delivered to an IndexEventHandler through
 * onFileDownload. The constructor rejects a negative index through Assert. The Assert message is
 * built when the class loads by the two private XOR helpers.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IndexEvent extends AccountEvent {

    private final long index;

    public IndexEvent(EventContext ctx, Account account, VirtualFile target, long index, boolean enabled) {
        super(ctx, account, target, enabled);
        // The check runs after the superclass constructor: an index of -1 fails here, while 0 and
        // above are stored.
        Assert.greaterOrEqual(index, 0L, message);
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((IndexEventHandler) eventHandler).onFileDownload(this);
    }

    /**
     * For a one-character input, flips that character with 52 before fromXorChars applies its own
     * mask; inputs of other lengths pass through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 52;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5 and
     * interns the result.
     */
    private static String fromXorChars(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 0x64;
                    break;
                case 1:
                    c = 0x29;
                    break;
                case 2:
                    c = 0x6e;
                    break;
                case 3:
                    c = 8;
                    break;
                default:
                    c = 52;
            }
            value[i] = (char) (value[i] ^ c);
        }
        return new String(value).intern();
    }

    private static final String message = fromXorChars(toXorChars(""));
}
