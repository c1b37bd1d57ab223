/*
 * A session command that carries one text value, checked with Assert.isValidString at
 * construction. Its name and parameter prefix are strings filled once at class load, and its
 * parameter text is that prefix followed directly by the text. Handlers receive it through
 * TextEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextEvent extends Command {

    private final String text;

    public TextEvent(Session session, String text) {
        super(session);

        Assert.isValidString(text);

        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {

        // No separator is added between the prefix and the text.
        return strings[0] + text;
    }

    /**
     * Casts the handler, so a handler of another type makes dispatch throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TextEventHandler) handler).handleTextEvent(this);
    }

    public static final String NAME_LABEL = decode(toXorChars(""));
    public static final String PREFIX = decode(toXorChars(""));

    /**
     * Filled by the static block below, which runs after this declaration in textual order; the
     * public constants above don't read it.
     */
    private final static String[] strings = new String[2];

    private static char[] toXorChars(String chars) {
        char[] temp = chars.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ '%');
        }
        return temp;
    }

    /**
     * XORs each char in place with one of five fixed chars picked by index mod 5 and returns the
     * interned result.
     */
    private static String decode(char[] temp) {
        for (int i = 0, length = temp.length; i < length; i++) {
            char c = temp[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ ' ');
                    break;
                case 1:
                    c = (char) (c ^ 'f');
                    break;
                case 2:
                    c = (char) (c ^ 'W');
                    break;
                case 3:
                    c = (char) (c ^ '\002');
                    break;
                default:
                    c = (char) (c ^ '%');
            }
            temp[i] = c;
        }
        return new String(temp).intern();
    }

    static {
        strings[0] = decode(toXorChars(""));
        strings[1] = decode(toXorChars(""));
    }
}
