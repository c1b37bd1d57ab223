/*
 * Sends requests for a caller while keeping a per-domain cookie store and following redirects.
 * send picks a secure or plain connection from the URL prefix and adds stored cookies that match
 * the request host. It then runs the request, records any cookies the response sets, and repeats
 * with a fresh request for each 302 Location until another status arrives. Cookies live in a table
 * keyed by domain, each entry a list of SetCookie objects, and getCookiesFor gathers every list
 * whose key the host falls under. The request methods lock the session, so one session runs one
 * request chain at a time.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.https.HttpsConnection;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpSession {

    private static final char xorChars[] = {
        '\004', '6', '.', 'i', ':'
    };

    /**
     * Maps a domain string to a Vector of the SetCookie objects filed under it.
     */
    private Hashtable cookies;
    /**
     * Replaced by send when the URL calls for the other kind of connection.
     */
    private HttpConnection connection;
    private boolean cookiesEnabled;
    private boolean debug;
    private PrintStream debugStream;

    private static final String messages[];

    static {
        messages = (new String[] {
            decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars(""))
        });
    }

    /**
     * Creates an new <code>HttpSession</code> session.
     */
    public HttpSession() {
        cookies = new Hashtable();
        cookiesEnabled = true;
        debug = false;
        debugStream = System.out;
        connection = new HttpConnection();
    }

    /**
     * Creates an new <code>HttpSession</code> and uses the specified <code>connection</code> for its connections.
     *
     * @param httpconnection The <code>HttpConnection</code> to use
     */
    public HttpSession(HttpConnection httpconnection) {
        cookies = new Hashtable();
        cookiesEnabled = true;
        debug = false;
        debugStream = System.out;
        connection = httpconnection;
    }

    /**
     * Submits <code>httppostpairs</code> to the specified URL.
     *
     * @param s               The URL
     * @param httppostpairs   The data to submit
     * @return The <code>HttpResponse</code> from the server
     * @throws HttpException Thrown on a connection or protocol error
     */
    public HttpResponse submit(String s, String httppostpairs)
        throws HttpException {
        synchronized(this) {
            // Builds a request from the URL and the data string and hands it to send, so cookies
            // and redirects apply just as for get.
            return send(new HttpRequest(s, httppostpairs));
        }
    }

    /**
     * GET the specified URL from the web server.
     *
     * @param s The URL to GET
     * @return The <code>HttpResponse</code> from the server
     * @throws HttpException Thrown on a connection or protocol error
     */
    public HttpResponse get(String s)
        throws HttpException {
        synchronized(this) {
            debugLog(messages[14] + s);
            return send(new HttpRequest(s));
        }
    }

    /**
     * The main send method. All other send methods eventually call this method. Redirection is automatically handled.
     *
     * @param httprequest The <code>HttpRequest</code> to send
     * @return The <code>HttpResponse</code> from the server
     * @throws HttpException Thrown on a connection or protocol error
     */
    public HttpResponse send(HttpRequest httprequest)
        throws HttpException {
        HttpResponse httpresponse;
        boolean flag;
        flag = HttpException.flowFlag;
        synchronized(this) {
            String s = httprequest.getUrl();
            selectConnection:
            {
                // A URL starting with the prefix held in messages[1] needs an HttpsConnection, and
                // a new one is made only when the current connection is not already one. The swap
                // carries over the debug setting but none of the timeout, buffer, socks or proxy
                // settings made on the old connection.
                if(s.toLowerCase().startsWith(messages[1])) {
                    if(connection instanceof HttpsConnection) {
                        break selectConnection;
                    }
                    connection = new HttpsConnection();
                    connection.setDebug(debug);
                    if(!flag) {
                        break selectConnection;
                    }
                }
                // Any other URL moves from a secure connection back to a new plain HttpConnection,
                // again keeping only debug.
                if(connection instanceof HttpsConnection) {
                    connection = new HttpConnection();
                    connection.setDebug(debug);
                }
            }
            applyCookies(httprequest);
            httpresponse = connection.execute(httprequest);
            if(cookiesEnabled) {
                try {
                    storeCookies(httprequest, httpresponse);
                }
                catch(CookieException cookieexception1) {
                    throw new HttpException(cookieexception1.getMessage(), cookieexception1);
                }
            }
            // Follows 302 responses only; other status codes come back to the caller as they are.
            // Each hop builds a plain new HttpRequest from the Location value, so the first
            // request's method and body are not carried on. The loop continues for as long as 302
            // keeps arriving.
            while(httpresponse.getSize() == 302) {
                String s1 = httpresponse.getHeader(messages[12]).getValue();
                debugLog(messages[11] + s1);
                // A Location not starting with either prefix in messages[0] or messages[10] is
                // made absolute from the first request's protocol and host, with the port added
                // unless it is 80 or 443. s is never reassigned, so every hop resolves against the
                // first URL.
                if(!s1.toLowerCase().startsWith(messages[0]) && !s1.toLowerCase().startsWith(messages[10])) {
                    try {
                        URLParser urlparser = new URLParser(s);
                        StringBuffer stringbuffer = new StringBuffer();
                        stringbuffer.append(urlparser.getProtocol());
                        stringbuffer.append(messages[9]);
                        stringbuffer.append(urlparser.getHost());
                        if(urlparser.getPort() != 80 && urlparser.getPort() != 443) {
                            stringbuffer.append("" + urlparser.getPort());
                        }
                        resolveLocation:
                        {
                            if(s1.startsWith("")) {
                                stringbuffer.append(s1);
                                if(!flag) {
                                    break resolveLocation;
                                }
                            }
                            stringbuffer.append(urlparser.getPath() + "" + s1);
                        }
                        s1 = stringbuffer.toString();
                        debugLog(messages[3] + s1);
                    }
                    catch(MalformedURLException malformedurlexception) {
                        throw new HttpException(malformedurlexception.getMessage(), malformedurlexception);
                    }
                }
                debugLog(messages[7] + s1);
                // Cookies stored from earlier responses, including the one just received, are
                // added to the redirected request.
                HttpRequest httprequest1 = new HttpRequest(s1);
                applyCookies(httprequest1);
                try {
                    debugLog(messages[5] + httpresponse.getText());
                }
                catch(Exception exception) {
                    exception.printStackTrace();
                }
                try {
                    debugLog(messages[6]);
                    debugLog(new String(httprequest1.getRawBody()));
                    debugLog(messages[2]);
                }
                catch(Exception exception1) {
                    exception1.printStackTrace();
                }
                httpresponse = connection.execute(httprequest1);
                try {
                    debugLog(messages[4] + httpresponse.getText());
                }
                catch(Exception exception2) {
                    exception2.printStackTrace();
                }
                if(cookiesEnabled) {
                    try {
                        debugLog(messages[8] + httprequest1.getUrl());
                        storeCookies(httprequest1, httpresponse);
                    }
                    catch(CookieException cookieexception) {
                        throw new HttpException(cookieexception.getMessage(), cookieexception);
                    }
                }
                if(flag) {
                    break;
                }
            }
            return httpresponse;
        }
    }

    /**
     * Adds each stored cookie whose domain covers the request host to the request as a parameter
     * through addParameter. Any failure, such as a URL that cannot be parsed, is printed, and the
     * request goes on without the remaining cookies.
     */
    private void applyCookies(HttpRequest httprequest) {
        boolean flag = HttpException.flowFlag;
        try {
            Vector vector
        = getCookiesFor((new URLParser(httprequest.getUrl())).getHost().toLowerCase()
        );
            int i = 0;
            do {
                if(i >= vector.size()) {
                    break;
                }
                SetCookie setcookie = (SetCookie) vector.elementAt(i);
                httprequest.addParameter(setcookie.getName(), setcookie.getValue());
                debugLog(messages[13] + setcookie.getName() + "" + setcookie.getValue());
                i++;
                if(flag) {
                    break;
                }
            } while(true);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    private void storeCookies(HttpRequest httprequest, HttpResponse httpresponse)
        throws CookieException {
        Enumeration enumeration
    = httpresponse.getCookies();
        boolean flag = HttpException.flowFlag;
        do {
            if(!enumeration.hasMoreElements()) {
                break;
            }
            SetCookie setcookie = (SetCookie) enumeration.nextElement();
            debugLog(messages[15] + setcookie.getName() + "" + setcookie.getValue());
            // The cookie's own domain comes from getType; when it has none, the cookie is filed
            // under the request host.
            String s = setcookie.getType();
            if(s == null) {
                try {
                    s = (new URLParser(httprequest.getUrl())).getHost();
                    debugLog(messages[17] + s);
                }
                catch(Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                String requestHost = null;
                try {
                    requestHost = (new URLParser(httprequest.getUrl())).getHost();
                }
                catch(Exception exception) {
                    exception.printStackTrace();
                }
                if(requestHost == null || !domainMatches(requestHost, s)) {
                    continue;
                }
            }
            Vector vector = getCookiesFor(s);
            boolean flag1 = false;
            for(int i = 0; i < vector.size(); i++) {
                SetCookie setcookie1 = (SetCookie) vector.get(i);
                // A cookie with the same name replaces the stored one in place; otherwise it is
                // appended below.
                if(setcookie1.getName().equals(setcookie.getName())) {
                    vector.set(i, setcookie);
                    flag1 = true;
                }
                if(flag) {
                    break;
                }
            }

            if(!flag1) {
                vector.add(setcookie);
            }
            debugLog(messages[16] + s + "" + vector.size());
            // Storing under s replaces any earlier list for that exact key.
            cookies.put(s, vector);
            if(flag) {
                break;
            }
        } while(true);
    }

    /**
     * Returns a <code>Vector</code> of <code>SetCookie</code>s for the <code>domain</code> specified.
     *
     * @param s A domain
     * @return A Vector of SetCookies' for the domain
     */
    public Vector getCookiesFor(String s) {
        boolean flag;
        Vector vector;
        flag = HttpException.flowFlag;
        vector = new Vector();
        synchronized(this) {
            // Returns a new Vector on each call, so the caller may add to it or reorder it without
            // touching the stored lists, though the SetCookie objects inside are shared. Keys are
            // visited in Hashtable order, so cookies from several domains come back in no fixed
            // order.
            Enumeration enumeration = cookies.keys();
            String s1;
            do {
                if(!enumeration.hasMoreElements()) {
                    break;
                }
                s1 = (String) enumeration.nextElement();
                if(domainMatches(s, s1)) {
                    Vector vector1 = (Vector) cookies.get(s1);
                    int i = 0;
                    do {
                        if(i >= vector1.size()) {
                            break;
                        }
                        vector.addElement(vector1.get(i));
                        i++;
                        if(flag) {
                            break;
                        }
                    } while(true);
                }
                if(flag) {
                    break;
                }
            } while(true);
        }
        return vector;
    }

    /**
     * Returns if cookies are used in this <code>HttpSession</code> (the default is true)
     *
     * @return Whether cookies are used
     */
    public boolean isCookiesEnabled() {
        return cookiesEnabled;
    }

    /**
     * Sets if cookies are used in this <code>HttpSession</code> (the default is true)
     *
     * @param flag Use cookies
     */
    public void setCookiesEnabled(boolean flag) {
        cookiesEnabled = flag;
    }

    private static boolean domainMatches(String host, String domain) {
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if(d.startsWith(".")) {
            d = d.substring(1);
        }
        if(d.length() == 0) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    private void debugLog(String s) {
        if(debug) {
            debugStream.println(s);
        }
    }

    /**
     * Enables the HTTP debug mode
     *
     * @param flag "true" (default is "false")
     */
    public void setDebug(boolean flag) {
        debug = flag;
        // Debug mode is pushed to the current connection, but the debug stream set below stays
        // with the session only.
        connection.setDebug(flag);
    }

    /**
     * Returns whether the debug mode is enabled (or disabled)
     *
     * @return Whether debug is enabled
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Sets the debug stream. Where the debug information will be sent to.
     *
     * @param printstream A <code>PrintStream</code> object where the debug information will be sent to
     */
    public void setDebugStream(PrintStream printstream) {
        debugStream = printstream;
    }

    /**
     * Returns the debug stream's Print Stream.
     *
     * @return The debug <code>PrintStream</code>
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Applies the fixed 0x3a to the character of a one-character input; input of any other length
     * passes through unchanged.
     */
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 0x3a;
        }
        return ac;
    }

    /**
     * Combines each character with the key in xorChars, cycling through its five entries by index,
     * and interns the result.
     */
    private static String decodeXorString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            ac[i] ^= xorChars[i % xorChars.length];
        }

        return (new String(ac)).intern();
    }

}
