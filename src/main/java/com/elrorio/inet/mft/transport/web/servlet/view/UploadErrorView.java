/*
 * Answers a failed upload with a JavaScript response. prepareWriter builds a RequestContext for
 * the request, looks up a localized message through it, and has the writer emit one function call
 * with that message as its only argument.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView
    extends JavaScriptView {

    //*************************************************************************
    // Constants
    //*************************************************************************

    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    //*************************************************************************
    // Methods
    //*************************************************************************

    @Override
    protected void prepareWriter(Map model,
                                 HttpServletRequest request,
                                 JavaScriptWriter writer) {

        RequestContext context = createRequestContext(request);
        // The function name and the message key both come from the class-level strings table,
        // which is built once when the class loads.
        writer.writeFunction(strings[0],
                             context.getMessage(strings[1]));
    }
    /**
     * A single-character input gets one extra XOR before decodeString runs; longer or empty inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1) c[0] ^= 91;
        return c;
    }

    /**
     * XORs each char in place with one of five fixed values, picked by index modulo 5, and returns
     * the interned string; an empty array gives an empty string.
     */
    private static String decodeString(char c[]) {
        int l;
        for(int i = 0; (l=c.length) > i; i++) {
            c[i] ^= switch (i % 5) {
                case 0 -> 28;
                case 1 -> 44;
                case 2 -> 116;
                case 3 -> 32;
                default -> 91;
            };
        }
        return (new String(c)).intern();
    }
}
