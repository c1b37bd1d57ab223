/*
 * Edits an existing virtual path using the same fields as AddVirtualPathMsg, because it inherits
 * every parameter getter and overrides only the name and dispatch. accept must be overridden here:
 * the inherited version would cast the handler to AddVirtualPathMsg.Handler instead of
 * EditVirtualPathMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditVirtualPathMsg extends AddVirtualPathMsg {
    private static final String NAME;

    public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a single-character input is XORed with 0x72.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Restores a hidden string by XOR with a repeating five-value key.
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 114;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    static {
        // NAME is final without an initializer, so this block is its only assignment.
        NAME = decodeString(toXorChars(""));
    }

    public interface Handler extends EventHandler {
        void handle(EditVirtualPathMsg message);
    }
}
