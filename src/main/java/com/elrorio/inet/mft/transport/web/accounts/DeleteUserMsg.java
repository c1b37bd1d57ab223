/*
 * Reads a request to delete one or more users, with a flag for also deleting the accounts they
 * own. getLogins reads every value of a multi-valued parameter. getParametersString joins those
 * logins with the flag into one text, and accept passes the message to DeleteUserMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteUserMsg extends AccountMsg {
    private static final String PARAM_DELETE_OWNED_ACCOUNTS;
    private static final String[] STRINGS;

    public DeleteUserMsg(RequestContext contex, ResponseContext response) {
        super(contex, response);
    }

    @Override
    public String getName() {
        return STRINGS[4];
    }

    @Override
    public String getParametersString() {
        int iterationGuard = AccountMsg.iterationGuard;
        StringBuffer buffer = new StringBuffer(STRINGS[2]);
        String[] logins = getLogins();
        if (logins != null) {
            int idx = 0;
            // The separator is added only between entries. For example, three logins produce
            // login1, separator, login2, separator, login3, with nothing after the last one.
            for (int l = logins.length; idx < l; idx++) {
                buffer.append(logins[idx]);
                if (idx < l - 1)
                    buffer.append(STRINGS[3]);
                if (iterationGuard != 0)
                    break;
            }
        }
        // If getLogins returns null, the text holds only the prefix, this label and the flag.
        buffer.append(STRINGS[1]);
        buffer.append(isDeleteOwnedAccounts());
        return buffer.toString();
    }

    public String[] getLogins() {
        return requestContext.getParameters(STRINGS[0]);
    }

    public boolean isDeleteOwnedAccounts() {
        // Boolean.valueOf(String) is true only for "true" in any letter case, so an absent or
        // other value gives false. This differs from the presence test used in AddVirtualPathMsg.
        return Boolean.valueOf(requestContext.getParameter(PARAM_DELETE_OWNED_ACCOUNTS));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a single-character input is XORed with 0x5b; any other length passes through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Restores a hidden string by XOR with a repeating five-value key.
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 91;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    static {
        // The slots are used as follows: 0 is the login parameter, 1 is the label before the flag,
        // 2 is the prefix, 3 is the login separator and 4 is the message name.
        String[] strings = new String[5];
        PARAM_DELETE_OWNED_ACCOUNTS = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        STRINGS = strings;
    }

    public interface Handler extends EventHandler {
        void handle(DeleteUserMsg message);
    }
}
