/*
 * Represents one HTTP request routed as a switch-UI message, carrying the request and response
 * contexts through the WebHttpMsg base. Its name is computed once at class load, by toXorChars
 * then xorDecode, and getName returns that name. accept dispatches the message to any handler
 * implementing the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class SwitchUiMsg extends WebHttpMsg {

    /**
     * Assigned once in the static block; every instance returns this same interned String from
     * getName.
     */
    private static final String messageName;

    //~--- static initializers --------------------------------------------------------------------

    static {
        messageName = xorDecode(toXorChars(""));
    }

    //~--- constructors ---------------------------------------------------------------------------

    public SwitchUiMsg(RequestContext aRequestContext, ResponseContext aResponseContext)
        throws Exception {
        super(aRequestContext, aResponseContext);
    }

    //~--- get methods ----------------------------------------------------------------------------

    @Override
    public String getName() {
        return messageName;
    }


    /**
     * The handler must implement SwitchUiMsg.Handler, otherwise the cast throws ClassCastException
     * before handle is reached.
     */
    @Override
    protected void accept(EventHandler aHandler) {
        ((SwitchUiMsg.Handler) aHandler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String aText) {
        char[] lChars = aText.toCharArray();

        // Only a one-character input gets this extra XOR; empty or longer arrays pass to xorDecode
        // unchanged.
        if (lChars.length == 1) {
            lChars[0] ^= 0x2c;
        }

        return lChars;
    }

    private static String xorDecode(char[] aChars) {
        for (int i = 0; i < aChars.length; i++) {
            int lKey;

            // The key repeats every five positions, so indices 0, 5 and 10 share one key, and 1, 6
            // and 11 share the next.
            switch (i % 5) {
                case 0:
                    lKey = 79;
                    break;
                case 1:
                    lKey = 115;
                    break;
                case 2:
                    lKey = 31;
                    break;
                case 3:
                    lKey = 25;
                    break;
                default:
                    lKey = 44;
                    break;
            }

            // The array is overwritten in place, so the caller's array holds the decoded
            // characters afterwards.
            aChars[i] = (char) (aChars[i] ^ lKey);
        }

        // Interning makes every decode of the same text yield one shared instance.
        return new String(aChars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SwitchUiMsg message);
    }
}
