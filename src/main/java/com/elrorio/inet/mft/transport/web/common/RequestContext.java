package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpServletRequest;

/**
 * The request side of a web request: its parameters, and what the user's HTTP session keeps
 * between requests (the protocol session, the authentication, the tokens).
 */
public class RequestContext {
    private static final String SESSION_ATTRIBUTE = Session.class.getName();
    private static final String AUTHENTICATION_ATTRIBUTE = AuthToken.class.getName();
    private static final String POST_METHOD = HttpService.POST_METHOD;

    private final HttpServletRequest request;
    /**
     * Overrides set through setParameter. They replace the request's values of the same name in
     * both getParameter and getParameters.
     */
    private final Map parameters = new HashMap();

    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public String getParameter(String name) {
        // This uses containsKey rather than a null check on get, so an override set to null also
        // hides the request's own value.
        return parameters.containsKey(name) ? (String) parameters.get(name) : request.getParameter(name);
    }

    public String[] getParameters(String name) {
        // An override always gives a one-element array, even when the request has several values
        // of that name. A null override gives an array holding null.
        return parameters.containsKey(name) ? new String[] {(String) parameters.get(name)}
                : request.getParameterValues(name);
    }

    /** Sets a parameter in place of the request's own of that name. */
    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public boolean isPostMethod() {
        return POST_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    /**
     * The command that the request names: the last segment of its path, without extension.
     */
    public String getCommandName() {
        // Example: servlet path "/web" with path info "/files/list.do" gives "/web/files/list.do",
        // then "list.do", then "list". For "a.b.c" only the last extension goes, giving "a.b".
        String path = request.getServletPath();
        if (request.getPathInfo() != null) {
            path += request.getPathInfo();
        }
        path = path.substring(path.lastIndexOf('/') + 1);
        int dot = path.lastIndexOf('.');
        return dot < 0 ? path : path.substring(0, dot);
    }

    // --- HTTP session

    public Object getHttpSessionAttribute(String name) {
        // getSession(false), so reading never creates an HTTP session. It is null when none
        // exists.
        HttpSession httpSession = request.getSession(false);
        return httpSession == null ? null : httpSession.getAttribute(name);
    }

    public void setHttpSessionAttribute(String name, Object value) {
        // Creates the HTTP session if the request has none yet.
        request.getSession(true).setAttribute(name, value);
    }

    public void removeHttpSessionAttribute(String name) {
        HttpSession httpSession = request.getSession(false);
        if (httpSession != null) {
            httpSession.removeAttribute(name);
        }
    }

    public Session getSession() {
        return (Session) getHttpSessionAttribute(SESSION_ATTRIBUTE);
    }

    public void setSession(Session session) {
        setHttpSessionAttribute(SESSION_ATTRIBUTE, session);
    }

    /**
     * Closes the user's protocol session, if any, and ends the HTTP session that kept it.
     */
    public void closeSession() {
        // Without an HTTP session there is nothing to close, and none is created just to end it.
        HttpSession httpSession = request.getSession(false);
        if (httpSession == null) {
            return;
        }
        Session session = (Session) httpSession.getAttribute(SESSION_ATTRIBUTE);
        if (session != null && !session.isClosed()) {
            session.close();
        }
        // invalidate throws IllegalStateException on a session already invalidated. That case
        // counts as done.
        try {
            httpSession.invalidate();
        } catch (IllegalStateException alreadyInvalid) {
            // nothing left to end
        }
    }

    public AuthToken getAuthentication() {
        return (AuthToken) getHttpSessionAttribute(AUTHENTICATION_ATTRIBUTE);
    }

    public void setAuthentication(AuthToken token) {
        setHttpSessionAttribute(AUTHENTICATION_ATTRIBUTE, token);
    }

    // --- messages

    /**
     * The messages of the user's domain in the request's language, from the domain's web service.
     */
    public TaggedProperties getDomainResources() {
        AuthToken token = getAuthentication();
        if (token == null) {
            // Without authentication there is no domain to ask. getMessage then falls back to the
            // key.
            return null;
        }
        UiToken ui = (UiToken) getHttpSessionAttribute(UiToken.class.getName());
        // The applet messages are used only when the session's UiToken says so; with no token, the
        // HTML ones. Each call fires a new request.
        return new GetDomainResourcesRequest(FrontController.EVENT_CONTEXT, token.getDomain(),
                ui != null && ui.isAppletUi(), request.getLocale()).fire().getResources();
    }

    /**
     * The domain's message of the given key, its arguments filled in; the key itself where the
     * domain has no such message.
     */
    public String getMessage(String key, Object... args) {
        TaggedProperties resources = getDomainResources();
        String pattern = resources == null ? null : resources.getProperty(key);
        if (pattern == null) {
            pattern = key;
        }
        // Without arguments the pattern comes back as it is, so its quotes and braces are not
        // processed. Example: getMessage("a.b") with no such message gives "a.b".
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
