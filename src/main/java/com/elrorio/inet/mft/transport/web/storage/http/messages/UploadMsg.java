/*
 * Represents an upload request as a WebHttpMsg subclass. The name returned by getName is fixed at
 * class load by passing a literal through toXorChars and xorDecode. accept dispatches by casting
 * the handler to the nested Handler interface and calling handle with this message.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadMsg extends WebHttpMsg {

    /**
     * Set once in the static block and returned unchanged by getName for every instance.
     */
    private static final String messageName;


    static {
        messageName = xorDecode(toXorChars(""));
    }


    public UploadMsg(RequestContext aRequestContext, ResponseContext aResponseContext) throws Exception {
        super(aRequestContext, aResponseContext);
    }


    @Override
    public String getName() {
        return messageName;
    }


    /**
     * Relies on the caller passing an UploadMsg.Handler; any other handler type raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler aHandler) {
        ((UploadMsg.Handler) aHandler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String aText) {
        char[] lChars = aText.toCharArray();

        // Applies only when the input has exactly one character.
        if (lChars.length == 1) {
            lChars[0] ^= 0x64;
        }

        return lChars;
    }

    private static String xorDecode(char[] aChars) {
        for (int i = 0; i < aChars.length; i++) {
            int lKey;

            // Indices are keyed by position modulo five, so the same five keys repeat across
            // longer strings.
            switch (i % 5) {
                case 0:
                    lKey = 105;
                    break;
                case 1:
                    lKey = 96;
                    break;
                case 2:
                    lKey = 38;
                    break;
                case 3:
                    lKey = 77;
                    break;
                default:
                    lKey = 100;
                    break;
            }

            // Decoding mutates the given array rather than copying it.
            aChars[i] = (char) (aChars[i] ^ lKey);
        }

        // Interning returns the shared canonical instance for this text.
        return new String(aChars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(UploadMsg message);
    }
}
