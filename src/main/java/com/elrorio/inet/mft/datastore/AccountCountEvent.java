/*
 * Carries an account total through the event context. Dispatch runs the bound handlers, and a
 * handler stores the total with setCount, which also marks the event handled. Dispatch then checks
 * for that mark before returning the event to the caller.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountCountEvent extends Event {

    /**
     * Zero until a handler calls setCount.
     */
    private int count;
    /**
     * Message given to the non-negative check in setCount; it is built once when the class loads.
     */
    private static final String countMessage;

    static {

        countMessage = xorDecode(toXorChars(""));
        
    }

    public AccountCountEvent(EventContext context) {

        super(context);
    }

    public int getCount() {

        return count;
    }

    public void setCount(int count) {

        // A negative total is rejected before anything is stored, so the event stays unhandled on
        // bad input.
        Assert.greaterOrEqual(count, 0L, countMessage);

        this.count = count;
        setHandled();
    }

    public AccountCountEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((AccountCountHandler) handler).countAccounts(this);
    }

    /**
     * Returns the string's characters, XOR-ing the only character with a fixed key when the string
     * has exactly one.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 53);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, then returns the
     * interned string.
     */
    private static String xorDecode(char[] chars) {
        char[] d = chars;
        for (int i = 0; i < d.length; i++) {
            d[i] = (char) (d[i] ^ (char) (i % 5 == 0 ? 24 : i % 5 == 1 ? 16 : i % 5 == 2 ? 56 : i % 5 == 3 ? 87 : 53));
        }
        return new String(d).intern();
    }
}
