package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command of a web page to the user's session: it is executed in the session's context, whose
 * handlers answer it through the response.
 */
public abstract class WebMsg extends AbstractCommand {
    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;

    protected WebMsg(Session session, RequestContext requestContext, ResponseContext responseContext) {
        super(session);
        Assert.notNull(requestContext);
        Assert.notNull(responseContext);
        this.requestContext = requestContext;
        this.responseContext = responseContext;
    }

    /** A command of the session that the request's HTTP session keeps. */
    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        // The session is null when the HTTP session holds none, or when there is no HTTP session.
        this(requestContext.getSession(), requestContext, responseContext);
    }

    public EventContext getEventContext() {
        // Same as getContext().
        return getContext();
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    /**
     * The response's current result. A later setResult on the ResponseContext replaces it.
     */
    public ResponseResult getResult() {
        return responseContext.getResult();
    }
}
