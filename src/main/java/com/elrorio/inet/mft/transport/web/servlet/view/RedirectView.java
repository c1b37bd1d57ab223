package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View which redirects the current request, using the URL specified by one of the bean properties of this view, to
 * another action, event or page.<br>
 * Note: Views of this type ignore the servlet response content type because they issue a redirect.<br>
 * Note: Depending on how the url of this view starts, {@link #render} adds the webapp context path at the
 * beginning.  This is needed to ensure that the Managed File Transfer Web Transport components can run in a webapp
 * context other than the root context.
 */
public class RedirectView
    extends AbstractUrlBasedView {

    //*************************************************************************
    // Constants
    //*************************************************************************

    private static final String HEADER_LOCATION = decodeString(decodeChars(""));
    private static final String ENCODING = decodeString(decodeChars(""));

    //*************************************************************************
    // Methods
    //*************************************************************************

    private boolean http10Compatible = true;

    /**
     * Given a URL to redirect to, build a new RedirectView.
     *
     * @param url the URL to redirect to
     */
    public RedirectView(String url) {
        this(url, true);
    }

    /**
     * Given a URL to redirect to, build a new RedirectView.  If the http10Compatible is set to true, then the
     * redirect is sent by the servlet response itself.  Otherwise set the response status to 303.  The 303 response
     * status is only supported by HTTP 1.1+.
     *
     * @param url              the URL to redirect to
     * @param http10Compatible whether to stay compatible with HTTP 1.0 clients
     */
    public RedirectView(String url, boolean http10Compatible) {
        super(url);

        this.http10Compatible = http10Compatible;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        StringBuffer targetUrl = new StringBuffer();

        if (getUrl().startsWith("")) {
            // add the context path
            UrlPathHelper pathHelper = new UrlPathHelper(request);
            targetUrl.append(pathHelper.getContextPath());
        }

        targetUrl.append(getUrl());

        try {
            // append model entries as query parameters
            appenQueryString(getModel(), targetUrl);

            // redirect to target URL
            sendRedirect(response, targetUrl.toString(), http10Compatible);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void appenQueryString(Map model, StringBuffer targetUrl)
            throws UnsupportedEncodingException {

        String query = "";
        int index = targetUrl.indexOf("");
        if (index != -1) {
            query = targetUrl.substring(index);
            targetUrl.delete(index, targetUrl.length());
        }
        // append question mark only if needed
        if (targetUrl.indexOf("") == -1 && !model.isEmpty()) {
            targetUrl.append('?');
        }

        Iterator entries = model.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            String name = entry.getKey().toString();
            Object value = entry.getValue();

            // URL encode given name and value
            targetUrl.append(URLEncoder.encode(name, ENCODING));
            targetUrl.append('=');
            targetUrl.append(value != null ? URLEncoder.encode(value.toString(), ENCODING) : "");

            if (entries.hasNext()) {
                targetUrl.append('&');
            }
        }

        // deal with query string
        targetUrl.append(query);
    }

    private void sendRedirect(HttpServletResponse response, String url, boolean http10)
            throws IOException {

        // check if compatibility with HTTP 1.0 required
        if (http10) {
            response.sendRedirect(response.encodeRedirectURL(url));

            // exit => do not need to set redirect code or header
            return;
        }

        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(url));
    }

    //*************************************************************************
    // Private methods
    //*************************************************************************
    private static char[] decodeChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1) c[0] ^= 14;
        return c;
    }

    private static String decodeString(char c[]) {
        int l;
        for(int i = 0; (l=c.length) > i; i++) {
            c[i] ^= switch (i % 5) {
                case 0 -> 53;
                case 1 -> 44;
                case 2 -> 4;
                case 3 -> 75;
                default -> 14;
            };
        }
        return (new String(c)).intern();
    }
}
