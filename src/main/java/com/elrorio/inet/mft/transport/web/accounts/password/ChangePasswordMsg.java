/*
 * Message for the change-password form. It reads the new password and its confirmation from
 * request parameters, reports a fixed name and an empty parameters string, and routes itself to a
 * ChangePasswordMsg.Handler when dispatched. The parameter names and the name are decoded when the
 * class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends AccountMsg {

    private static final String PARAM_NEW_PASSWORD;
    private static final String PARAM_CONFIRM_PASSWORD;
    /**
     * Static initializers run in textual order, so this one runs before the block below; both use
     * only the static decode helpers.
     */
    private static final String NAME = decode(toChars(""));

    static {
        PARAM_NEW_PASSWORD = decode(toChars(""));
        PARAM_CONFIRM_PASSWORD = decode(toChars(""));
    }

    public ChangePasswordMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Overrides AccountMsg's accessor so it returns the new-password field; ChangePasswordHandler
     * reads the new password through this method.
     */
    @Override
    public String getPassword() {
        return requestContext.getParameter(PARAM_NEW_PASSWORD);
    }

    public String getPasswordConfirm() {
        return requestContext.getParameter(PARAM_CONFIRM_PASSWORD);
    }

    /**
     * Called for each bound handler during dispatch; the cast throws ClassCastException for a
     * handler that does not implement ChangePasswordMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ChangePasswordMsg.Handler) handler).handle(this);
    }

    /**
     * One-character input gets an extra XOR before decode; longer input passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ChangePasswordMsg message);
    }
}
