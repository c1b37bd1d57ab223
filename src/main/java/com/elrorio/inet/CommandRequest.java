/*
 * A command of a session with no parameters, whose name is a constant decoded once at class load;
 * dispatch casts the handler to EnvironmentEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A command request without parameters.
 */
public final class CommandRequest extends Command {

    /**
     * Built by decodeChars and then decodeString when the class initializes, and shared by every
     * instance.
     */
    private static final String name = decodeString(decodeChars(""));

    /**
     * Creates a new command request.
     *
     * @param session the session associated with this command request
     */
    public CommandRequest(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // There are no parameters, so the parameters text is always the empty string.
        return "";
    }

    /**
     * Any handler that is not an EnvironmentEventHandler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((EnvironmentEventHandler) handler).handle(this);
    }

    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 21;
        return chars;
    }

    /**
     * XORs each char with a constant picked by its index modulo 5, edits the array in place and
     * interns the result.
     */
    private static String decodeString(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 49;
                    break;
                case 1:
                    chars[i] ^= 112;
                    break;
                case 2:
                    chars[i] ^= 118;
                    break;
                case 3:
                    chars[i] ^= 1;
                    break;
                default:
                    chars[i] ^= 21;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
