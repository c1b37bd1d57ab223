/*
 * A session command that carries one string argument. Its name and parameter label are decoded
 * once at class load, and dispatch casts the handler to StringEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringRequest extends Command {

    private final String argument;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public StringRequest(Session session, String argument) {
        super(session);
        // The argument is stored only after Assert.isValidString accepts it, so an instance is
        // built only from arguments that pass that check.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The label followed by the argument, with no separator added here.
        return strings[1] + argument;
    }

    /**
     * Any handler other than a StringEventHandler2 makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StringEventHandler2) handler).handle(this);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 21;
        return chars;
    }

    /**
     * Each char is XORed with the constant its index modulo 5 selects; the array is edited in
     * place and the result interned.
     */
    private static String xorDecode(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 64;
                    break;
                case 1:
                    chars[i] ^= 9;
                    break;
                case 2:
                    chars[i] ^= 65;
                    break;
                case 3:
                    chars[i] ^= 117;
                    break;
                default:
                    chars[i] ^= 21;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
