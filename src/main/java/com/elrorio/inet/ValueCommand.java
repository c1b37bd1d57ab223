/*
 * Command holding one string value, which must pass Assert.isValidString at construction;
 * getParametersString puts a fixed label before the value, and accept passes the command to a
 * ValueCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand extends Command {
    private final String value;
    private static final String[] strings = new String[]{
        decodeChars(xorChars("")),
        decodeChars(xorChars(""))
    };

    public ValueCommand(Session session, String value) {
        super(session);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The label is strings[0], while strings[1] is the command name.
        return strings[0] + value;
    }

    /**
     * Throws ClassCastException when the handler does not implement ValueCommandHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
       ((ValueCommandHandler) handler).onValueCommand(this);
    }

    /**
     * Alters only a single-character input, by XOR with 'S' (83, equal to decodeChars's default
     * key).
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'S');
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for its index modulo 5 and returns the interned string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
