/*
 * Funnels GET, POST, PUT and DELETE into one processRequest path that calls the subclass's
 * doService, so a subclass writes a single handler instead of one per method. Failures from
 * doService are logged once and surfaced as ServletException or IOException. A debug counter is
 * bumped after each run that completes without an exception. Message texts are built once in a
 * static block by passing literals through xorChars and decode.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet {
    /**
     * Logger used for failure reports; it is set once by the constructor after Assert.notNull has
     * checked it.
     */
    protected final Logger logger;
    public static boolean debugEnabled;

    /**
     * Index 0 is the log text and index 1 the text of the wrapping exception, both used by
     * processRequest.
     */
    private static final String[] messages;

    static {
        messages = new String[]{decode(xorChars("")), decode(xorChars(""))};
    }

    protected AbstractServlet() {
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }

    protected AbstractServlet(Logger logger) {
        Assert.notNull(logger);
        this.logger = logger;
    }

    /**
     * The single per-request hook; it may throw anything, since processRequest sorts and wraps
     * what it throws.
     */
    protected abstract void doService(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * Final, like the other three method hooks, so each of these HTTP methods goes through
     * processRequest and cannot bypass its error handling.
     */
    protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * ServletException and IOException pass through unchanged; any other Throwable, including
     * runtime errors, becomes a ServletException with the original as cause. The finally block
     * logs whichever was caught at INFO before it propagates, so each failure is logged once here.
     */
    protected final void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Read once before the call, so a change to the static flag while doService runs does not
        // affect this request.
        boolean debugCurrent = debugEnabled;
        Throwable ex = null;
        try {
            doService(request, response);
        } catch (ServletException e) {
            ex = e;
            throw e;
        } catch (IOException e) {
            ex = e;
            throw e;
        } catch (Throwable e) {
            ex = e;
            throw new ServletException(messages[1], e);
        } finally {
            if (ex != null) {
                logger.log(Level.INFO, messages[0], ex);
            }
        }
        // Only reached when doService returned normally; a thrown exception skips the increment.
        if (debugCurrent) {
            ++Event.debugCounter;
        }
    }

    /**
     * A one-character input has that character XORed with a fixed constant; any other length is
     * returned as its char array unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '#';
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, so index 5 reuses
     * the key of index 0, then returns the interned string.
     */
    private static String decode(char[] elements) {
        int n = elements.length;
        char ch;
        for (int i = 0; n > i; ++i) {
            ch = elements[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 91;
                    break;
                }
                case 1: {
                    n2 = 63;
                    break;
                }
                case 2: {
                    n2 = 127;
                    break;
                }
                case 3: {
                    n2 = 99;
                    break;
                }
                default: {
                    n2 = 35;
                    break;
                }
            }
            elements[i] = (char) (ch ^ n2);
        }
        return new String(elements).intern();
    }
}
