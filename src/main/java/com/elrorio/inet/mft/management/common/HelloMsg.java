/*
 * Represents the parameterless greeting message. Incoming instances take the id already read from
 * the wire. Outgoing ones fire a GetIdRequest on the session, whose fire asserts that some handler
 * supplied the id. accept invokes no handler, so dispatching this message reaches no listener.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class HelloMsg extends ManagerMsg {

    public static HelloMsg createIncoming(Session session, long id) {
        return new HelloMsg(session, id);
    }

    public static HelloMsg createOutgoing(Session session) {
        // fire returns only after the handled check passes; getId then unboxes the id a handler
        // set.
        long id = new GetIdRequest(session).fire().getId();
        return new HelloMsg(session, id);
    }

    public HelloMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return messageName;
    }

    @Override
    public String getParametersString() {
        // The message has no parameters, so nothing follows the name.
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
    }

    private static final String messageName = decrypt(prepare(""));

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character input is pre-XORed here; decrypt then applies its cycle of
            // five masks.
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
