/*
 * Command that carries a non-null String value to a PassHandler through accept. Its name and its
 * parameter string are both fixed static strings, so getParametersString never includes value, and
 * value stays out of any text built from that string.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameterEvent extends Command {

    /**
     * Never null, because the constructor checks it with Assert.notNull.
     */
    private final String value;

    private static final String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public StringParameterEvent(Session connection, String value) {
        super(connection);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Returns a constant rather than value, so the value does not appear in the parameter
        // string.
        return strings[1];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PassHandler) handler).onPass(this);
    }

    /**
     * XOR with 0x18 is applied only to a one-character input.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x18);
        }
        return ch;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5. For example, index 1 uses 1,
     * which flips only the lowest bit.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 58; // ':'
                    break;

                case 1: // '\001'
                    k = 1;
                    break;

                case 2: // '\002'
                    k = 77; // 'M'
                    break;

                case 3: // '\003'
                    k = 11;
                    break;

                default:
                    k = 24;
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
