/*
 * A command event carrying one string value that is upper-cased when the event is built. Its name
 * and parameter text use two constant strings set at class load, and dispatch sends the event to a
 * ProtocolEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseParameterEvent extends Command {

    private final String value;

    public UpperCaseParameterEvent(Session session, String value) {
        super(session);
        Assert.notNull(value);
        // toUpperCase without arguments uses the default locale, so the stored value can differ
        // between locales.
        this.value = value.toUpperCase();
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The parameter text is a fixed prefix followed directly by the upper-cased value.
        return strings[1] + value;
    }

    /**
     * The handler must be a ProtocolEventHandler; any other type makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ProtocolEventHandler) handler).onStat(this);
    }

    private static char[] decodeChars(String msg) {
        char[] data = msg.toCharArray();
        if(data.length == 1)
            data[0] ^= 67;
        return data;
    }

    /**
     * XORs each character in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] data) {

        for (int i = 0, length = data.length; i < length; ++i) {
            char c = data[i];
            switch (i % 5) {

                case 0:
                    c ^= 71;
                    break;

                case 1:
                    c ^= 13;
                    break;

                case 2:
                    c ^= 108;
                    break;

                case 3:
                    c ^= 6;
                    break;

                default:
                    c ^= 67;
                    break;
            }
            data[i] = c;
        }

        return new String(data).intern();
    }

    private static final String[] strings;

    static {
        // strings[0] is the command name and strings[1] the parameter prefix.
        String message = "";
        String message1 = "";
        strings = new String[2];

        strings[0] = decodeString(decodeChars(message));
        strings[1] = decodeString(decodeChars(message1));
    }
}
