/*
 * Registers itself for LogoutMsg on each session it is given. On logout it ends the application
 * session, invalidates the servlet HTTP session and redirects the browser. The redirect target is
 * a session option that is read before anything is closed and falls back to an empty URL.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

public class LogoutHandler implements MessageHandler3, LogoutMsg.Handler {
    private static final String DEFAULT_URL = "";
    private static final String[] STRINGS = {decode(xorChars("")), decode(xorChars(""))};

    /**
     * Stores the LogoutMsg class under option STRINGS[1] and binds this handler to it, so later
     * LogoutMsg instances on this session reach handle(LogoutMsg).
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(STRINGS[1], LogoutMsg.class);
        session.bind(LogoutMsg.class, this);
    }

    public void handle(LogoutMsg logoutMsg) {
        // The URL is read before closeSession and invalidate, while the session options are still
        // reachable.
        String redirectUrl = getRedirectUrl(logoutMsg.getSession());
        logoutMsg.getRequestContext().closeSession();
        // The application session is closed first and the container session second, and both
        // happen before the redirect is written to the response.
        logoutMsg.getRequest().getSession().invalidate();
        new RedirectView(redirectUrl).render(logoutMsg.getRequest(), logoutMsg.getResponse());
        logoutMsg.setHandled();
    }

    private String getRedirectUrl(Session session) {
        String url = (String) session.getOption(STRINGS[0]);
        // The cast throws ClassCastException if the option holds a non-String value. A value that
        // fails isValidString, including null, gives an empty URL.
        return StringTools.isValidString(url) ? url : "";
    }

    /**
     * Only a single-character input is XORed with 98.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 98);
        return chars;
    }

    // Restores a hidden string by XOR with a repeating five-value key.
    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 98;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
