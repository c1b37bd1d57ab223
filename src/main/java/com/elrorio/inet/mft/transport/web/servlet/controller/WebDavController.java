/*
 * Servlet that hands each request to a WebDavRequest event, but only when both a login and a
 * password can be read from the request. Without them it answers 401 and sets an authenticate
 * header so the client can retry with Basic credentials. Any Throwable raised while the event
 * fires is logged at WARNING and turned into a 501 error.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {

    private static final String AUTHENTICATE_HEADER = decodeString(decodeChars(""));
    private static final String AUTHENTICATE_BASIC =  decodeString(decodeChars(""));
    /**
     * Static, so one context is shared by all instances of this servlet.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private final Logger logger = Logger.getLogger(strings[1]);

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        WebDavRequest webDavRequest = new WebDavRequest(EVENT_CONTEXT, request, response);
        String login = webDavRequest.getLogin();
        String password = webDavRequest.getPassword();
        // Only null is checked here, so empty strings still reach fire.
        if (login != null && password != null) {
            try {
                webDavRequest.fire();
            } catch (Throwable t) {
                logger.log(Level.WARNING, strings[0], t);
                // Under the servlet API, sendError throws IllegalStateException if the response
                // has already been committed.
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
        } else {
            // No event is fired on this path; the 401 status and the Basic challenge prompt the
            // client to resend with credentials.
            webDavRequest.getResponse().setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            webDavRequest.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    // Restores an encoded string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed here with 1, then with key 106 in decodeString.
            chars[0] ^= 1;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // The key cycles over five values by position, so position 3 uses 78 and position 8 uses
        // 78 again. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
