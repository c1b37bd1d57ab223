/*
 * A command with no parameters whose name is built once at class load, and whose parameters string
 * is always empty. accept casts the handler to NoArgsEventHandler and calls handleNoArgs, so a
 * handler of any other type throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class NoArgsEvent extends Command {

    private static final String name = decodeString(toCharsXor(""));

    public NoArgsEvent(Session session) {

        super(session);
    }

    @Override
    public String getName() {

        return name;
    }

    @Override
    public String getParametersString() {

        return "";
    }

    @Override
    protected void accept(EventHandler handler) {

        ((NoArgsEventHandler)handler).handleNoArgs(this);
    }

    private static char[] toCharsXor(String string) {

        char[] chars = string.toCharArray();
        // Only a one-character input is flipped with 0x38 first.
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        // XORs each char with one of five values by index mod 5. For example, index 2 uses 125 and
        // index 4 uses 56.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 3;
                case 1 -> 2;
                case 2 -> 125;
                case 3 -> 97;
                default -> 56;
            };
        }
        return new String(chars).intern();
    }
}
