/*
 * Represents a request to cancel an upload as a WebHttpMsg subclass holding the request and
 * response contexts. The message name is decoded once in the static initializer, by toXorChars
 * then xorDecode, and returned by getName. accept casts the given EventHandler to the nested
 * Handler and passes this message to it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadCancelMsg extends WebHttpMsg {

    /**
     * Decoded during class initialization, before any instance exists, and shared by all
     * instances.
     */
    private static final String messageName;

    //~--- static initializers --------------------------------------------------------------------

    static {
        messageName = xorDecode(toXorChars(""));
    }

    //~--- constructors ---------------------------------------------------------------------------

    public UploadCancelMsg(RequestContext aRequestContext, ResponseContext aResponseContext) {
        super(aRequestContext, aResponseContext);
    }

    //~--- get methods ----------------------------------------------------------------------------

    @Override
    public String getName() {
        return messageName;
    }


    /**
     * Any EventHandler that does not implement UploadCancelMsg.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler aHandler) {
        ((UploadCancelMsg.Handler) aHandler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String aText) {
        char[] lChars = aText.toCharArray();

        // A single-character array gets one extra XOR before the positional pass; other lengths
        // are returned untouched.
        if (lChars.length == 1) {
            lChars[0] ^= 0x21;
        }

        return lChars;
    }

    private static String xorDecode(char[] aChars) {
        for (int i = 0; i < aChars.length; i++) {
            int lKey;

            // Key choice depends only on the index modulo five, so the five keys repeat in a fixed
            // cycle along the string.
            switch (i % 5) {
                case 0:
                    lKey = 23;
                    break;
                case 1:
                    lKey = 12;
                    break;
                case 2:
                    lKey = 28;
                    break;
                case 3:
                    lKey = 102;
                    break;
                default:
                    lKey = 33;
                    break;
            }

            // Each character is replaced in the same array, so the input array is consumed.
            aChars[i] = (char) (aChars[i] ^ lKey);
        }

        // The interned result lets equal texts decoded elsewhere share one String instance.
        return new String(aChars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(UploadCancelMsg message);
    }
}
