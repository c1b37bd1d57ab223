/*
 * A command event that carries one string value for a session. Handlers receive it through accept
 * as a NamedValueEventHandler, and getParametersString puts a fixed label in front of the value.
 * Both text constants are computed once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * <b>NamedValueEvent class.</b>
 * 
 */
public final class NamedValueEvent extends Command {
    private final String value;
    private static final String[] strings = {
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare(""))
    };

    /**
     * Constructs a new <code>NamedValueEvent</code>.
     * @param context Dispatcher of the event.
     * @param value The value.
     */
    public NamedValueEvent(Session context, String value) {
        super(context);
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Returns the value.
     * @return The value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + value;
    }

    /**
     * The cast relies on this event reaching only NamedValueEventHandler instances. A handler of
     * any other type makes it throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((NamedValueEventHandler) eventHandler).onNamedValueEvent(this);
    }

    /**
     * Changes only one-character inputs, xoring that char with one key. Longer strings go to
     * xorDecode unchanged.
     */
    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x11;
        return chars;
    }

    /**
     * Xors each char in place with a key picked by its index modulo 5. This uses the same scheme
     * as the other event classes but with this class's own keys, and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x2B;
                    break;
                case 1:
                    key = 0x2E;
                    break;
                case 2:
                    key = 0x3E;
                    break;
                case 3:
                    key = 0x64;
                    break;
                default:
                    key = 0x11;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
