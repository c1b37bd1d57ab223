/*
 * Builds a script body through prepareWriter into a memory buffer, then sends it with status 200,
 * the script content type and a length taken from the buffer. Subclasses produce the content by
 * overriding prepareWriter. The base hook writes nothing, which gives an empty body and a length
 * of 0.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.Event;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptView extends AbstractView {

 private static final String javaScriptContentType = decodeString(decodeChars(""));

    public JavaScriptView() {
        setContentType(javaScriptContentType);
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        final boolean earlyExit = AbstractView.earlyExit;
        // The whole body is buffered first so that its length is known before anything is written
        // to the response.
        CharArrayWriter os = new CharArrayWriter();
        prepareWriter(getModel(), request, new JavaScriptWriter(os));
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        response.setContentLength(os.size());
        final PrintWriter writer;
        try {
            writer = response.getWriter();
            // writeTo copies the buffered characters into the response writer; an IOException is
            // wrapped in a RuntimeException.
            os.writeTo(writer);
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if(earlyExit){
            ++Event.counter;
        }
    }

    /**
     * Hook receiving the model, the request and a writer over the buffer; whatever it writes
     * becomes the response body.
     */
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
    }

    // Restores an encoded string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed here with 4, then with key 76 in decodeString.
            chars[0] ^= 4;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Position modulo 5 picks the key, so position 2 uses 13. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
