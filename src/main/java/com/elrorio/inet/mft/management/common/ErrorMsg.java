/*
 * Represents an error reply: a required code and a free-text message, attached to a session and id
 * through ManagerMsg. ErrorMsgAssembler stores and restores the two strings, and accept passes the
 * message to an ErrorMsg.Handler. Its display text is built from constant parts decoded once when
 * the class loads.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg {

    private final String code;
    private final String message;

    public ErrorMsg(Session session, long id, String code, String message) {
        super(session, id);
        Assert.notNull(code);
        this.code = code;
        // A null message is stored as the empty string, so getMessage and getParametersString
        // never yield null.
        this.message = message != null ? message : "";
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getName() {
        return messageParts[0];
    }

    @Override
    public String getParametersString() {
        // Interleaves parts 1 to 3 with id, code and message in that fixed order; part 0 serves as
        // the name.
        return messageParts[1] + id + messageParts[2] + code + messageParts[3] + message;
    }

    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }

    private static final String[] messageParts = new String[] {decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))};

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Each character is XORed with one of five masks picked by its index modulo 5, so
            // index 7 reuses the mask of index 2.
            switch (i % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ErrorMsg msg);
    }
}
