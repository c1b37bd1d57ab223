package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class NoParamsEvent extends Command {

    private final static String NAME = decode(toXorChars(""));

    public NoParamsEvent(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((NoParamsEventHandler) handler).handleNoParamsEvent(this);
    }

    private static char[] toXorChars(String chars) {
        char[] temp = chars.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ '{');
        }
        return temp;
    }

    private static String decode(char[] temp) {
        for (int i = 0, length = temp.length; i < length; i++) {
            char c = temp[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ '\u000B');
                    break;
                case 1:
                    c = (char) (c ^ ')');
                    break;
                case 2:
                    c = (char) (c ^ 'A');
                    break;
                case 3:
                    c = (char) (c ^ '6');
                    break;
                default:
                    c = (char) (c ^ '{');
            }
            temp[i] = c;
        }
        return new String(temp).intern();
    }
}
