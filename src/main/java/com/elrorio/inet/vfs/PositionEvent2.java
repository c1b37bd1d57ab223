/*
 * Account event that carries a long position and is delivered to a FileEventListener through
 * onEvent. The constructor checks the position through Assert. The Assert message is built when
 * the class loads by the private XOR helpers.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class PositionEvent2 extends AccountEvent {

    private final long position;

    public PositionEvent2(EventContext ctx, Account account, VirtualFile vfile, long position, boolean enabled) {
        super(ctx, account, vfile, enabled);
        // The check is greater-or-equal, so a position of 0 is accepted and -1 is rejected.
        Assert.greaterOrEqual(position, 0L, message);
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FileEventListener) handler).onEvent(this);
    }

    /**
     * For a one-character input, flips that character with 44 before fromXorChars applies its own
     * mask; inputs of other lengths pass through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 44;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five values picked by its index modulo 5, then
     * interns the resulting string.
     */
    private static String fromXorChars(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 0x1b;
                    break;
                case 1:
                    c = 0x67;
                    break;
                case 2:
                    c = 0x15;
                    break;
                case 3:
                    c = 0x48;
                    break;
                default:
                    c = 44;
            }
            value[i] = (char) (value[i] ^ c);
        }
        return new String(value).intern();
    }

    private static final String message = fromXorChars(toXorChars(""));
}
