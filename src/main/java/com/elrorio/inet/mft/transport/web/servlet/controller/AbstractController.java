/*
 * Servlet base for controllers: on each request it writes HTTP cache headers according to
 * cacheSeconds, asks the subclass's handleRequest for a View and renders it. init must run before
 * requests, since it looks up the application context from the servlet context and refuses to
 * start without one; destroy drops that reference. Header names, method names and header values
 * are built once in the static block with the same XOR scheme as the parent, using this class's
 * own keys.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractController extends AbstractServlet implements Controller {
    private static final String METHOD_GET;

    private static final String METHOD_POST;

    private static final String HEADER_PRAGMA;

    private static final String HEADER_EXPIRES;

    private static final String HEADER_CACHE_CONTROL;

    /**
     * Set by init and cleared by destroy; subclasses reach it through getApplicationContext.
     */
    private EventContext applicationContext;

    private boolean useExpiresHeader;

    private boolean useCacheControlHeader;

    /**
     * A negative value leaves cache headers untouched, zero forbids caching, and a positive value
     * allows caching for that many seconds; the constructor default is -1.
     */
    private int cacheSeconds;

    /**
     * Shared with subclasses and DomainImageController as a debug switch; a nonzero value changes
     * the control flow in applyCacheSeconds and in the form and image handlers.
     */
    public static int debugCounter;

    private static final String[] messages;

    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // When the web-app context has no application context, the ServletException below makes
        // initialisation fail rather than letting requests run without one.
        applicationContext = WebTools.getWebAppContext(config.getServletContext()).getApplicationContext();
        if (applicationContext == null) {
            throw new ServletException(messages[0]);
        }
    }

    @Override
    public void destroy() {
        // Cleared before super.destroy so the context reference is not held after the servlet is
        // taken out of service.
        applicationContext = null;
        super.destroy();
    }

    /**
     * Defaults are both header kinds enabled and cacheSeconds -1, so no cache header is written
     * until a subclass or caller sets a value.
     */
    protected AbstractController(Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        setCacheSeconds(-1);
    }

    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    public void setUseExpiresHeader(boolean active) {
        useExpiresHeader = active;
    }

    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    public void setUseCacheControlHeader(boolean active) {
        useCacheControlHeader = active;
    }

    public void setCacheSeconds(int secs) {
        cacheSeconds = secs;
    }

    protected EventContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Headers are applied before handleRequest and rendering, because headers set after output
        // has committed the response have no effect.
        applyCacheSeconds(response, cacheSeconds);
        View view = handleRequest(request, response);
        view.render(request, response);
    }

    /**
     * For secs 300 the caching headers are written and the method returns; for 0 the no-cache
     * headers are written; for -1 neither branch runs. When debugCounter is nonzero, a positive
     * value falls through to the zero check, which is then false, so the outcome is the same.
     */
    protected final void applyCacheSeconds(HttpServletResponse response, int secs) {
        if (secs > 0) {
            cacheForSeconds(response, secs);
            if (debugCounter == 0) {
                return;
            }
        }
        if (secs == 0) {
            preventCaching(response);
        }
    }

    protected boolean isGetMethod(HttpServletRequest request) {
        return METHOD_GET.equals(request.getMethod());
    }

    protected boolean isPostMethod(HttpServletRequest request) {
        return METHOD_POST.equals(request.getMethod());
    }

    private void cacheForSeconds(HttpServletResponse response, int secs) {
        long expires;
        if (isUseExpiresHeader()) {
            // Multiplying by 1000L keeps the arithmetic in long: in int math, 3000000 seconds
            // would exceed 2147483647 milliseconds and overflow.
            expires = System.currentTimeMillis() + secs * 1000L;
            response.setDateHeader(HEADER_EXPIRES, expires);
        }
        if (isUseCacheControlHeader()) {
            // The value is messages[1] followed by the number, so for 300 it is that prefix with
            // 300 appended.
            response.setHeader(HEADER_CACHE_CONTROL, messages[1] + secs);
        }
    }

    private void preventCaching(HttpServletResponse response) {
        response.setHeader(HEADER_PRAGMA, messages[2]);
        if (isUseExpiresHeader()) {
            // One millisecond after the epoch is a date always in the past, so the response counts
            // as already expired.
            response.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            // setHeader first replaces any earlier cache-control value, then addHeader appends a
            // second value to the same header instead of overwriting it.
            response.setHeader(HEADER_CACHE_CONTROL, messages[4]);
            response.addHeader(HEADER_CACHE_CONTROL, messages[3]);
        }
    }

    static {
        messages = new String[]{decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};
        METHOD_GET = decode(xorChars(""));
        HEADER_CACHE_CONTROL = decode(xorChars(""));
        METHOD_POST = decode(xorChars(""));
        HEADER_EXPIRES = decode(xorChars(""));
        HEADER_PRAGMA = decode(xorChars(""));
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'F';
        }
        return chars;
    }

    private static String decode(char[] elements) {
        int n = elements.length;
        char ch;
        for (int i = 0; n > i; ++i) {
            ch = elements[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 49;
                    break;
                }
                case 1: {
                    n2 = 112;
                    break;
                }
                case 2: {
                    n2 = 65;
                    break;
                }
                case 3: {
                    n2 = 117;
                    break;
                }
                default: {
                    n2 = 70;
                    break;
                }
            }
            elements[i] = (char) (ch ^ n2);
        }
        return new String(elements).intern();
    }
}
