/*
 * Request that carries a URL scheme to the registered handlers, which set flags for whether the
 * HTML and the applet pages may be served. fire runs the handlers and returns the request for
 * reading the flags.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

/**
 * Asks a domain's web services which pages (HTML, applet) they serve for a request of the given
 * scheme (http, https).
 */
public class GetAllowedWebUiRequest extends Request {
    private final String scheme;
    /**
     * Both flags start false, so a scheme that no handler answers allows neither page type.
     */
    private boolean htmlUiAllowed;
    private boolean appletUiAllowed;

    public GetAllowedWebUiRequest(EventContext context, String scheme) {
        super(context);
        this.scheme = scheme;
    }

    public GetAllowedWebUiRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isHtmlUiAllowed() {
        return htmlUiAllowed;
    }

    /**
     * Setting a flag does not call setHandled, unlike GetDomainImageRequest.setImageData and
     * GetDomainResourcesRequest.setResources.
     */
    public void setHtmlUiAllowed(boolean htmlUiAllowed) {
        this.htmlUiAllowed = htmlUiAllowed;
    }

    public boolean isAppletUiAllowed() {
        return appletUiAllowed;
    }

    public void setAppletUiAllowed(boolean appletUiAllowed) {
        this.appletUiAllowed = appletUiAllowed;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetAllowedWebUiRequest request);
    }
}
