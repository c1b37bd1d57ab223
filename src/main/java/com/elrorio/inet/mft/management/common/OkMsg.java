/*
 * Represents a plain success reply that carries only its id from ManagerMsg. Its name and
 * parameter text come from constant parts decoded when the class loads, and accept passes it to an
 * OkMsg.Handler.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class OkMsg extends ManagerMsg {

    public OkMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return messageParts[0];
    }

    @Override
    public String getParametersString() {
        // Prefixes the id with a constant part, so an id of 42 renders as that part followed by
        // 42.
        return messageParts[1] + id;
    }

    @Override
    protected void accept(EventHandler h) {
        ((Handler)h).handle(this);
    }

    private static final String[] messageParts = new String[] {decrypt(prepare("")), decrypt(prepare(""))};

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character string is XORed with 1 here, before decrypt applies its index
            // masks.
            chars[0] ^= 1;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Masks cycle every five characters, so index 5 uses 98 again, like index 0.
            switch (i % 5) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(OkMsg msg);
    }
}
