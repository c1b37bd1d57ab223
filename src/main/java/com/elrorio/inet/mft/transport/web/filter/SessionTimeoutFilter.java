/*
 * Marks requests that arrive after the client's HTTP session has expired, using a cookie as a flag
 * that carries over between requests. When a request names a session ID the container no longer
 * accepts, the response sets the flag cookie to true. When a request carries that cookie set to
 * true, the response clears it and the request attribute EXPIRED_SESSION_REQUEST_KEY is set to
 * true. The filter chain then continues in every case, so the filter only adds information and
 * never stops a request.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter used to detect session timeouts.
 */
public class SessionTimeoutFilter extends OncePerRequestFilter {


    /**
     * Name of the request attribute set to Boolean true when the flag cookie comes back; it is
     * never set to false, so its absence means no expiry was flagged.
     */
    public static final String EXPIRED_SESSION_REQUEST_KEY = xorDecode(toChars(""));

    private static final String COOKIE_NAME = "";
    private static final String COOKIE_PATH = "";


    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }


    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain filterChain) throws IOException, ServletException {
        // Detection and reporting happen on different requests: the cookie set here only turns
        // into the request attribute once the client sends it back on a later request.
        if (isSessionTimedOut(request)) {
            setSessionExpiredCookie(response);
        }

        // If both conditions hold on one request, the response gets two cookies of this name,
        // first the true flag and then the clearing one, in that order.
        if (isExpiredSessionRequest(request)) {
            clearSessionExpiredCookie(response);

            request.setAttribute(EXPIRED_SESSION_REQUEST_KEY, true);
        }

        filterChain.doFilter(request, response);
    }


    /**
     * True only when the client sent a session ID and the container rejects it; a request with no
     * session ID at all counts as a new visit, not a timeout.
     */
    private boolean isSessionTimedOut(HttpServletRequest request) {
        return request.getRequestedSessionId() != null
                && !request.isRequestedSessionIdValid();
    }

    /**
     * Scans cookies in order and decides on the first one with the flag name. Boolean.valueOf
     * yields true only for the text true in any letter case, so a null or other value counts as
     * not expired. getCookies returns null when the request has no cookies, and that case also
     * gives false.
     */
    private boolean isExpiredSessionRequest(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (COOKIE_NAME.equals(cookie.getName())) {
                    return Boolean.valueOf(cookie.getValue());
                }
            }
        }
        return false;
    }

    private void setSessionExpiredCookie(HttpServletResponse response) {
        Cookie cookie = new Cookie(COOKIE_NAME, Boolean.TRUE.toString());
        cookie.setPath(COOKIE_PATH);
        response.addCookie(cookie);
    }

    private void clearSessionExpiredCookie(HttpServletResponse response) {
        // A max age of zero asks the client to delete the cookie; the path must match the one used
        // in setSessionExpiredCookie, because a different path would name a different cookie.
        Cookie cookie = new Cookie(COOKIE_NAME, null);
        cookie.setPath(COOKIE_PATH);
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    /**
     * Copies the literal into a char array; only a one-character literal is also XORed with a
     * fixed value before xorDecode runs on it.
     */
    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x3f);
        }
        return chars;
    }
    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // keyIndex advances with charsIndex, so each character is XORed in place at its own
        // position with the mask picked by that position modulo 5; the result is interned.
        int keyIndex = 0;
        for (int charsIndex = 0, charsLength = chars.length; charsIndex < charsLength; charsIndex++, keyIndex++) {
            int mask;
            switch (charsIndex % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[keyIndex] = (char) (chars[keyIndex] ^ mask);
        }
        return new String(chars).intern();
    }
}
