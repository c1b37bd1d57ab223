/*
 * Command with a fixed name and no parameters: getParametersString returns an empty string, and
 * accept passes the command to a NoParamsCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class NoParamsCommand extends Command {
    /**
     * Built once at class load and shared by every instance.
     */
    private static final String name = decodeChars(xorChars(""));

    public NoParamsCommand(Session session) {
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

    /**
     * A handler that does not implement NoParamsCommandHandler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NoParamsCommandHandler) handler).onNoParamsCommand(this);
    }

    /**
     * Only a one-character input is changed, by XOR with 's' (115, also decodeChars's default
     * key).
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 's');
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and interns the result, so equal
     * inputs give the same String instance.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
