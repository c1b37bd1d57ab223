/*
 * Writes one fixed string as the response body with status 200 and the plain-text content type.
 * render never reads the model, so objects added to this view have no effect on the output. The
 * text is set once in the constructor and cannot change afterwards.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {

    private final String data;
    private static final String plainContentType = decodeString(decodeChars(""));

    public PlainTextView(String data) {
        // Only null is rejected here.
        Assert.notNull(data);
        this.data = data;
        setContentType(plainContentType);
    }


    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        final PrintWriter writer;
        try {
            writer = response.getWriter();
            writer.write(data);
            writer.flush();
        } catch (IOException e) {
            // The wrapped exception's message is e.toString(), which keeps the IOException's class
            // name in the message.
            throw new RuntimeException(e.toString(), e);
        }
    }

    // Restores an encoded string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed here with 0x5a, then with key 57 in decodeString.
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Position modulo 5 picks the key, so position 3 uses 104. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
