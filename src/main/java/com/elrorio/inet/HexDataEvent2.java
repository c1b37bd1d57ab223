/*
 * A data request event that carries a second byte array next to the keys and flag passed to
 * AbstractDataRequest. Its parameter text is the parent's text followed by a hex dump of that
 * array. Handlers receive it through HexDataEvent2Handler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDataEvent2 extends AbstractDataRequest {

    /**
     * The caller's array is kept as is, so later changes to it show in getData2 and in the dump.
     */
    private final byte[] data2;

    public HexDataEvent2(Session session, byte[] keys, boolean enabled, byte[] data2) {
        super(session, keys, enabled);
        Assert.notNull(data2);
        this.data2 = data2;
    }

    public byte[] getData2() {
        return data2;
    }

    public String getParametersString() {
        // Only the first dumpLength(data2.length) bytes, starting at index 0, are formatted, and a
        // fresh HexFormat is made on each call.
        return super.getParametersString() + SEPARATOR + new HexFormat().format(data2, 0, dumpLength(data2.length));
    }


    protected void accept(EventHandler handler) {
        ((HexDataEvent2Handler) handler).handleHexData(this);
    }

    private final static String SEPARATOR = decode(toXorChars(""));

    private static char[] toXorChars(String chars) {
        char[] temp = chars.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ '%');
        }
        return temp;
    }

    /**
     * XORs each char in place with one of five fixed chars picked by index mod 5 and returns the
     * interned string.
     */
    private static String decode(char[] temp) {
        for (int i = 0, length = temp.length; i < length; i++) {
            char c = temp[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 'w');
                    break;
                case 1:
                    c = (char) (c ^ 'R');
                    break;
                case 2:
                    c = (char) (c ^ '\025');
                    break;
                case 3:
                    c = (char) (c ^ '\177');
                    break;
                default:
                    c = (char) (c ^ '%');
            }
            temp[i] = c;
        }
        return new String(temp).intern();
    }
}
