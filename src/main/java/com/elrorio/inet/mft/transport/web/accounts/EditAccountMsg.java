/*
 * Carries an edit of the current account's profile and is handled by ManageAccountHandler. Its own
 * code supplies only the message name, a text summary built from the inherited login, username and
 * email getters, and dispatch to EditAccountMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg {
    /**
     * Initialized inline, so toXorChars and decodeString run during class initialization. Index 3
     * is the name, and indices 0 to 2 are the labels used in getParametersString.
     */
    private static final String[] STRINGS = {decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public EditAccountMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return STRINGS[3];
    }

    @Override
    public String getParametersString() {
        // The labels are used in the order 1, 0, 2, giving label1 login label0 username label2
        // email. A null value prints as "null" through string concatenation.
        return STRINGS[1] + getLogin() + STRINGS[0] + getUsername() + STRINGS[2] + getEmail();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a single-character input is XORed with 0x4b.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Restores a hidden string by XOR with a repeating five-value key.
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 75;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EditAccountMsg message);
    }
}
