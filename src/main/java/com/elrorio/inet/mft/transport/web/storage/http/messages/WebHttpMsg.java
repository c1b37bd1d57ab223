/*
 * Provides the shared base for the HTTP storage messages, adding access to the path request
 * parameter on top of WebMsg. PARAM_PATH is decoded once at class load and used as the parameter
 * name by both getPath and getPathes. The two constructors forward to WebMsg with or without a
 * Session. getParametersString is overridden to return a fixed empty string, whatever the request
 * holds.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

abstract class WebHttpMsg extends WebMsg {

    /**
     * Public, so handlers and other classes can read the same parameter name that getPath and
     * getPathes use.
     */
    public static final String PARAM_PATH;


    static {
        PARAM_PATH = xorDecode(toXorChars(""));
    }


    protected WebHttpMsg(Session aSession, RequestContext aRequestContext, ResponseContext aResponseContext) {
        super(aSession, aRequestContext, aResponseContext);
    }


    protected WebHttpMsg(RequestContext aRequestContext, ResponseContext aResponseContext) {
        super(aRequestContext, aResponseContext);
    }


    @Override
    public String getParametersString() {
        return "";
    }


    //~--- get methods ----------------------------------------------------------------------------

    public String getPath() {
        // Returns the single value for PARAM_PATH, as provided by the request context.
        return requestContext.getParameter(PARAM_PATH);
    }


    public String[] getPathes() {
        // Returns every value sent under PARAM_PATH, for requests that name several paths at once.
        return requestContext.getParameters(PARAM_PATH);
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String aText) {
        char[] lChars = aText.toCharArray();

        // Only a one-character input receives this extra XOR.
        if (lChars.length == 1) {
            lChars[0] ^= 0x6b;
        }

        return lChars;
    }

    private static String xorDecode(char[] aChars) {
        for (int i = 0; i < aChars.length; i++) {
            int lKey;

            // The key depends on the index modulo five, giving a repeating cycle of five keys.
            switch (i % 5) {
                case 0:
                    lKey = 18;
                    break;
                case 1:
                    lKey = 25;
                    break;
                case 2:
                    lKey = 110;
                    break;
                case 3:
                    lKey = 18;
                    break;
                default:
                    lKey = 107;
                    break;
            }

            // The array is changed in place and then wrapped into the returned String.
            aChars[i] = (char) (aChars[i] ^ lKey);
        }

        return new String(aChars).intern();
    }
}
