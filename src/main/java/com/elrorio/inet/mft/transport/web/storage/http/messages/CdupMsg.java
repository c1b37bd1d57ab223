/*
 * Turns a request into a CwdMsg after writing one extra parameter into its request context, so the
 * name, parameter text and handler dispatch all come from CwdMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.PathUtils;

public class CdupMsg extends CwdMsg {

    private static final String parameterKey = xorDecode(toXorChars(""));

    /**
     * Static so it can run inside the super(...) argument, before the parent constructor; it
     * changes the caller's own context object and returns that same object.
     */
    private static RequestContext addParameters(RequestContext context) {
        context.setParameter(parameterKey, PathUtils.obscured());
        return context;
    }

    public CdupMsg(RequestContext context, ResponseContext responseContext)
            throws Exception {
        super(addParameters(context), responseContext);
    }

    /**
     * A one-char input is XORed with 0x50 here and then with 16 by xorDecode at index 0, a net XOR
     * of 0x40; longer input passes through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] abyte0 = s.toCharArray();
        if (abyte0.length == 1)
            abyte0[0] = (char) (abyte0[0] ^ 0x50);
        return abyte0;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, then interns the result;
     * for example index 7 gives 7 % 5 = 2 and key 4.
     */
    private static String xorDecode(char[] abyte0) {
        for (int i = 0; i < abyte0.length; i++) {
            char c = abyte0[i];
            int k = i % 5;
            int i1 = 0;
            switch (k) {
                case 0:
                    i1 = 16;
                    break;

                case 1:
                    i1 = 110;
                    break;

                case 2:
                    i1 = 4;
                    break;

                case 3:
                    i1 = 121;
                    break;

                case 4:
                    i1 = 80;
                    break;

                default:
                    i1 = 80;
                    break;
            }
            c = (char) (c ^ i1);
            abyte0[i] = c;
        }

        return (new String(abyte0)).intern();
    }
}
