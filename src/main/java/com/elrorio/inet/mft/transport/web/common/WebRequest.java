/*
 * Wraps one servlet exchange for the web pages as an event request, with a RequestContext made
 * once at construction. Its getters read the domain, login, password and UI choice from request
 * parameters on each call. The HTTP session is the fallback: its authentication token gives the
 * domain, and its UiToken attribute gives the applet choice. The response result is created lazily
 * and then cached. fire runs the handlers, each of which must implement WebRequest.Handler.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request to the web pages, handed to the web services of the domains: the service of the
 * request's domain and pages (HTML or applet) handles it.
 */
public class WebRequest extends Request {
    /**
     * The parameter names are taken from the front controller and the account messages, so the
     * forms and this class read the same names.
     */
    static final String PARAM_DOMAIN = FrontController.PARAM_DOMAIN;
    static final String PARAM_LOGIN = AccountMsg.PARAM_LOGIN;
    static final String PARAM_PASSWORD = AccountMsg.PARAM_PASSWORD;
    static final String PARAM_UI = "ui";
    private static final String HTTP_SCHEME = HttpService.HTTP_SCHEME;

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final RequestContext requestContext;
    private ResponseResult responseResult;

    public WebRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        this.request = request;
        this.response = response;
        this.requestContext = new RequestContext(request);
    }

    /**
     * Hands the request to the services; throws a {@link HandleException} if none handled it.
     */
    public WebRequest fire() throws HandleException {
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

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public ResponseResult getResponseResult() {
        // Built on the first call only: a result that WebTools keeps for the request is reused,
        // else a new one is made. Later calls return the same object, so changes made by one
        // handler are seen by the next.
        if (responseResult == null) {
            ResponseResult kept = com.elrorio.inet.mft.transport.web.util.WebTools.getResponseResult(request);
            responseResult = kept != null ? kept : new ResponseResult();
        }
        return responseResult;
    }

    /** The domain that the request names, else that of the session's user. */
    public String getDomain() {
        // The parameter wins even when it is empty; only its absence falls back to the token, and
        // with no token the result is null.
        String domain = request.getParameter(PARAM_DOMAIN);
        if (domain == null) {
            AuthToken token = requestContext.getAuthentication();
            if (token != null) {
                domain = token.getDomain();
            }
        }
        return domain;
    }

    public String getLogin() {
        return request.getParameter(PARAM_LOGIN);
    }

    public String getPassword() {
        return request.getParameter(PARAM_PASSWORD);
    }

    /** The pages that the login form chose, else those of the session. */
    public String getUiType() {
        // Returns only the parameter; the session's choice is applied in isAppletUi, not here.
        return request.getParameter(PARAM_UI);
    }

    public boolean isAppletUi() {
        String uiType = getUiType();
        // A form choice overrides the session's UiToken; with neither, the result is false.
        if (uiType != null) {
            return new UiToken(uiType).isAppletUi();
        }
        UiToken token = (UiToken) requestContext.getHttpSessionAttribute(UiToken.class.getName());
        return token != null && token.isAppletUi();
    }

    public boolean isHttpScheme() {
        // The comparison ignores case, so a scheme reported in capitals still matches.
        return HTTP_SCHEME.equalsIgnoreCase(request.getScheme());
    }

    /**
     * Handlers of any other type throw ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(WebRequest request);
    }
}
