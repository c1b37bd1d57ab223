/*
 * Static helpers for servlet code. getJstlAwareProperties loads a resource bundle, named by a
 * context init parameter, as the defaults of a TaggedProperties. setLocalizationContext publishes
 * those properties and the request locale in request attributes as a JSTL LocalizationContext. The
 * class also records forward path data without overwriting values already stored, and reads the
 * web application context and the ResponseResult back out of attributes. All attribute and
 * parameter names are built at class load by the two private string helpers at the bottom.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {

    public static final String REQUEST_SCOPE_SUFFIX = decryptString(stringToChars(""));

    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String INCLUDE_PATH_INFO_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String FORWARD_REQUEST_URI_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String FORWARD_PATH_INFO_ATTRIBUTE = decryptString(stringToChars(""));

    public static final String FORWARD_QUERY_STRING_ATTRIBUTE = decryptString(stringToChars(""));

    private static final String RESPONSE_RESULT_ATTRIBUTE = decryptString(stringToChars(""));

    /**
     * Names used by the localization methods. keys[0] is both the context init parameter read by
     * getJstlAwareProperties and a request attribute set by setLocalizationContext, which also
     * sets the other three.
     */
    private static final String[] keys = {
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars(""))
    };

    public static int attributeCounter;

    /**
     * Returns the same TaggedProperties object it was given, unchanged when the init parameter is
     * absent. request.getSession() creates a session when the request has none, so calling this
     * starts one.
     */
    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties taggedProperties) {
        ServletContext servletContext = request.getSession().getServletContext();
        String baseName = servletContext.getInitParameter(keys[0]);
        if (baseName != null) {
            // The bundle is looked up for the request locale through the thread context class
            // loader, so it is found among the web application's classes. ResourceBundle.getBundle
            // throws MissingResourceException when no bundle of that base name exists.
            ResourceBundle resourceBundle = ResourceBundle.getBundle(baseName, request.getLocale(), Thread.currentThread().getContextClassLoader());
            taggedProperties.setDefaults(new TaggedProperties(resourceBundle));
        }
        return taggedProperties;
    }

    /**
     * Wraps the properties as a ResourceBundle. The same LocalizationContext goes under keys[0]
     * and keys[1], and the same locale under keys[2] and keys[3], so both names in each pair read
     * back equal values for this request.
     */
    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties taggedProperties) {
        int i = attributeCounter;
        Locale locale = request.getLocale();
        LocalizationContext localizationContext = new LocalizationContext(taggedProperties.asResourceBundle(), locale);
        request.setAttribute(keys[0], localizationContext);
        request.setAttribute(keys[3], locale);
        request.setAttribute(keys[1], localizationContext);
        request.setAttribute(keys[2], locale);

        if (i != 0) {
            Event.counter++;
        }
    }

    /**
     * Copies the request URI, context path, servlet path, path info and query string into the
     * forward attributes. A value is set only when its attribute is absent, so values stored by an
     * earlier forward stay in place.
     */
    public static void setForwardRequestAttributes(HttpServletRequest request) {
        int i = attributeCounter;
        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if (Event.counter != 0) {
            attributeCounter = i + 1;
        }
    }

    /**
     * An existing non-null attribute is left untouched. When value is null, the Servlet API treats
     * setAttribute like removeAttribute, so nothing is stored.
     */
    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String key, Object value) {
        if (request.getAttribute(key) == null) {
            request.setAttribute(key, value);
        }
    }

    /**
     * True when any value is stored under INCLUDE_REQUEST_URI_ATTRIBUTE.
     */
    public static boolean isIncludeRequest(HttpServletRequest request) {
        return request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
    }

    /**
     * Returns null when nothing is stored under the key; a stored value of another type raises
     * ClassCastException.
     */
    public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
        return (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    /**
     * Returns null when no result has been stored on this request.
     */
    public static ResponseResult getResponseResult(HttpServletRequest request) {
        return (ResponseResult) request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    /**
     * First step of building a name: the literal becomes a char array, and a one-character literal
     * also has its single char XORed with the value the decoder uses for index 4.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 39;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values picked by its index modulo 5, so indexes 0,
     * 5 and 10 share the first value and 4 and 9 the last. The result is interned so identical
     * names share one String instance.
     */
    private static String decryptString(char[] chars) {
        int d = chars.length;
        for (int i = 0; d > i; i++) {
            char cr1 = chars[i];
            char a;
            switch (i % 5) {
                case 0:
                    a = 115;
                    break;
                case 1:
                    a = 80;
                    break;
                case 2:
                    a = 120;
                    break;
                case 3:
                    a = 20;
                    break;
                default:
                    a = 39;
                    break;
            }
            chars[i] = (char) (cr1 ^ a);
        }
        return new String(chars).intern();
    }
}
