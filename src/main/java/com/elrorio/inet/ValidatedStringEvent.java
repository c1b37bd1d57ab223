/*
 * A command event carrying one string that must pass Assert.isValidString when the event is built,
 * and which is stored unchanged. Its name and parameter text use two constant strings set at class
 * load, and dispatch sends the event to a ValidatedEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidatedStringEvent extends Command {

    private final String value;

    public ValidatedStringEvent(Session session, String value) {
        super(session);
        // A value that fails this check stops construction, so no event ever holds it.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The name is strings[1], the reverse of the index order in UpperCaseParameterEvent.
     */
    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The parameter text is the prefix in strings[0] followed directly by the value.
        return strings[0] + value;
    }

    /**
     * The handler must be a ValidatedEventHandler; any other type makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ValidatedEventHandler) handler).handleValidatedString(this);
    }

    private static char[] decodeChars(String msg) {
        char[] data = msg.toCharArray();
        if(data.length == 1)
            data[0] ^= 2;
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
                    c ^= 39;
                    break;

                case 1:
                    c ^= 102;
                    break;

                case 2:
                    c ^= 79;
                    break;

                case 3:
                    c ^= 104;
                    break;

                default:
                    c ^= 2;
                    break;
            }
            data[i] = c;
        }

        return new String(data).intern();
    }

    private static final String[] strings;

    static {
        String message = "";
        String message1 = "";
        strings = new String[2];

        strings[0] = decodeString(decodeChars(message));
        strings[1] = decodeString(decodeChars(message1));
    }
}
