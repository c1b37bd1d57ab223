/*
 * Wraps one WebDAV servlet exchange as an event request and reads the sign-in once, at
 * construction. The Basic Authorization header gives the login and password, and a backslash in
 * the login splits off the domain. When the header names no domain, the domain comes from the HTTP
 * session's authentication token. fire runs the handlers of the event context, each of which must
 * implement WebDavRequest.Handler, and the values read stay fixed for the request's life.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A WebDAV request, handed to the WebDAV services of the domains. The user signs in with HTTP
 * basic authentication as <code>domain\login</code>; without a domain there, the domain is that
 * of the user that the HTTP session signed in.
 */
public class WebDavRequest extends Request {
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BASIC = "Basic ";
    private static final char DOMAIN_SEPARATOR = '\\';

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private String domain;
    private String login;
    private String password;

    public WebDavRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        this.request = request;
        this.response = response;
        readCredentials();
    }

    private void readCredentials() {
        String header = request.getHeader(AUTHORIZATION_HEADER);
        // The scheme is matched ignoring case, so "basic " also passes; any other scheme, or no
        // header, leaves login and password null.
        if (header != null && header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
            String credentials;
            try {
                // A malformed Base64 payload throws IllegalArgumentException, which is caught
                // below and treated as no credentials.
                credentials = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException badEncoding) {
                credentials = null;
            }
            int colon = credentials == null ? -1 : credentials.indexOf(':');
            // The split is at the first colon, so the password may itself contain colons; without
            // a colon nothing is taken. Example: "sales\bob:a:b" gives domain "sales", login "bob"
            // and password "a:b".
            if (colon >= 0) {
                login = credentials.substring(0, colon);
                password = credentials.substring(colon + 1);
                int separator = login.indexOf(DOMAIN_SEPARATOR);
                if (separator >= 0) {
                    domain = login.substring(0, separator);
                    login = login.substring(separator + 1);
                }
            }
        }
        // This is also reached when the header gave a login without a backslash. A leading
        // backslash yields an empty domain, which is not null, so it skips this fallback.
        if (domain == null) {
            AuthToken token = new RequestContext(request).getAuthentication();
            if (token != null) {
                domain = token.getDomain();
            }
        }
    }

    /**
     * Runs the handlers, then assertHandled, so a request that no handler marked ends in
     * HandleException.
     */
    public WebDavRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getDomain() {
        return domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Each handler is cast to Handler, so a handler of another type in the context throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(WebDavRequest request);
    }
}
