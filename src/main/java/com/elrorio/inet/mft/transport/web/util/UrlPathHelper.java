/*
 * Derives request paths for one HttpServletRequest. Each base getter first reads a request
 * attribute named by a masked constant and uses the request's own value only when that attribute
 * is absent. The pieces then combine: the request URI cut at its first semicolon, minus the
 * context path, gives the path within the application; minus the servlet path, that gives the path
 * within the servlet mapping, and the lookup path falls back to the application path when that is
 * empty.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {


    private static final String INCLUDE_REQUEST_URI_ATTR = decode(toChars(""));
    private static final String INCLUDE_CONTEXT_PATH_ATTR = decode(toChars(""));
    private static final String INCLUDE_SERVLET_PATH_ATTR = decode(toChars(""));
    private static final String INCLUDE_PATH_INFO_ATTR = decode(toChars(""));

    private static final char SEMICOLON = ';';

    /**
     * Each getter reads the request afresh; nothing is cached.
     */
    private HttpServletRequest request;

    public UrlPathHelper(HttpServletRequest request) {
        Assert.notNull(request);

        this.request = request;
    }

    public String getRequestUri() {
        String result = (String) request.getAttribute(INCLUDE_REQUEST_URI_ATTR);
        if (result == null) {
            result = request.getRequestURI();
        }
        // Drops everything from the first semicolon: "/app/files;x=1" becomes "/app/files".
        int paramIndex = result.indexOf(SEMICOLON);
        return (paramIndex != -1) ? result.substring(0, paramIndex) : result;
    }

    public String getServletPath() {
        String result = (String) request.getAttribute(INCLUDE_SERVLET_PATH_ATTR);
        if (result == null) {
            result = request.getServletPath();
        }
        return result;
    }

    public String getContextPath() {
        String result = (String) request.getAttribute(INCLUDE_CONTEXT_PATH_ATTR);
        if (result == null) {
            result = request.getContextPath();
        }
        return result;
    }

    public String getPathInfo() {
        String result = (String) request.getAttribute(INCLUDE_PATH_INFO_ATTR);
        if (result == null) {
            result = request.getPathInfo();
        }
        return result;
    }

    /**
     * App path "/upload/a.txt" with servlet path "/upload" gives "/a.txt". When the servlet path
     * is not a prefix, the servlet path itself is returned; this test is case-sensitive.
     */
    public String getPathWithinServletMapping() {
        String pathWithinApp = getPathWithinApplication();
        String servletPath = getServletPath();
        if (pathWithinApp.startsWith(servletPath)) {
            return pathWithinApp.substring(servletPath.length());
        } else {
            return servletPath;
        }
    }

    public String getPathWithinApplication() {
        String contextPath = getContextPath();
        String requestUri = getRequestUri();
        // The prefix test ignores case but the cut uses the context path's length: "/App/upload"
        // with context "/app" gives "/upload".
        if (requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
            return requestUri.substring(contextPath.length());
        } else {
            return requestUri;
        }
    }

    /**
     * When the app path equals the servlet path, as "/upload" and "/upload", the mapping part is
     * "" and the full "/upload" is returned instead.
     */
    public String lookupPathForRequest() {
        String lookupPath = getPathWithinServletMapping();
        if ("".equals(lookupPath)) {
            lookupPath = getPathWithinApplication();
        }
        return lookupPath;
    }

    /**
     * Only a one-character string is XORed, with 4.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String decode(char[] chars) {
        // Key repeats every five characters; result interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 121; break;
                case 1: key = 61; break;
                case 2: key = 101; break;
                case 3: key = 26; break;
                default: key = 4; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
