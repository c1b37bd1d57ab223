/*
 * Renders a view by copying the model into request attributes and dispatching to the URL returned
 * by getUrl. It includes the target when the request is already an include or the response is
 * committed, and otherwise sets forward attributes and forwards. Any failure comes back as a
 * RuntimeException; a missing dispatcher gives a message made of errorPrefix followed by the URL.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    private static final String errorPrefix = decodeString(decodeChars(""));

    public InternalResourceView(String url) {
        super(url);
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Attributes are set before dispatch so that the target resource can read the model.
        setModelAsRequestAttributes(request);
        // getUrl is overridable; JstlView wraps the URL here.
        final String url = getUrl();
        final RequestDispatcher dispatcher = request.getRequestDispatcher(url);
        if (dispatcher == null) {
            throw new RuntimeException(errorPrefix + url);
        }
        try {
            // Under the servlet API, a forward after the response is committed throws
            // IllegalStateException, so a committed response takes the include path.
            if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                dispatcher.include(request, response);
                if (!AbstractView.earlyExit)
                    return;
            }
            setForwardRequestAttributes(request);
            dispatcher.forward(request, response);
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    // Restores an encoded string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
