/*
 * Command with no data beyond its Session. It reaches a SimpleNoticeHandler through accept, and
 * its name is a single static string built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleNoticeEvent
    extends Command {

    private static final String strings = decodeString(decodeChars(""));

    public SimpleNoticeEvent(Session connection) {
        super(connection);
    }

    @Override
    public String getName() {
        return strings;
    }

    @Override
    public String getParametersString() {
        // Empty, because the event carries no parameters.
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SimpleNoticeHandler)handler).onSimpleNotice(this);
    }

    /**
     * Applies XOR with 0x4C only to a single-character input. Longer inputs reach decodeString
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x4C);
        }
        return ch;
    }

    /**
     * The key for each char depends on its index modulo 5. For example, index 3 uses 94. The
     * result is interned.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 62; // '>'
                    break;

                case 1: // '\001'
                    k = 54; // '6'
                    break;

                case 2: // '\002'
                    k = 116; // 't'
                    break;

                case 3: // '\003'
                    k = 94; // '^'
                    break;

                default:
                    k = 76; // 'L'
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
