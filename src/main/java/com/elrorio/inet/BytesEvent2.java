/*
 * Holds a byte payload on a data command tied to a session and an offset, and exposes the payload
 * both as raw bytes and as text. Text is converted with StringTools using the value in strings[0],
 * so the String constructor and getText convert through the same setting. The name and the
 * parameter text come from strings, which the static block fills once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BytesEvent2 extends AbstractDataCommand {

    private final byte[] data;

    /**
     * Keeps the caller's array itself, so later changes to that array show through getData and
     * getText.
     */
    public BytesEvent2(Session session, long offset, byte[] data) {
        super(session, offset);
        Assert.notNull(data);
        this.data = data;
    }

    public BytesEvent2(Session session, String contents) {
        // Takes its offset from nextId(session) rather than from the caller.
        this(session, nextId(session), StringTools.encode(contents, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return
                strings[2] + id +
                        strings[3] + getText();
    }

    /**
     * Casts the handler, so a handler that isn't a BytesEvent2Handler makes this throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((BytesEvent2Handler) handler).handleBytesEvent2(this);
    }

    /**
     * Declared above the static block, so Java's textual initialization order creates the array
     * before the block fills it.
     */
    private final static String[] strings = new String[4];

    private static char[] toXorChars(String chars) {
        char[] temp = chars.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 'E');
        }
        return temp;
    }

    /**
     * XORs each char in place with one of five fixed chars picked by index mod 5, overwriting the
     * passed array, and returns the interned string.
     */
    private static String decode(char[] temp) {
        for (int i = 0, length = temp.length; i < length; i++) {
            char c = temp[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ '[');
                    break;
                case 1:
                    c = (char) (c ^ '\005');
                    break;
                case 2:
                    c = (char) (c ^ 'V');
                    break;
                case 3:
                    c = (char) (c ^ 'n');
                    break;
                default:
                    c = (char) (c ^ 'E');
            }
            temp[i] = c;
        }
        return new String(temp).intern();
    }

    static {
        strings[0] = decode(toXorChars(""));
        strings[1] = decode(toXorChars(""));
        strings[2] = decode(toXorChars(""));
        strings[3] = decode(toXorChars(""));
    }

}
