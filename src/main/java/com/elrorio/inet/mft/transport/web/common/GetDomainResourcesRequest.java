/*
 * Request for a domain's localized messages, keyed by domain name, page type (applet or HTML) and
 * locale. The answering handler passes them to setResources, and fire returns the request for
 * reading them.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.util.Locale;

/**
 * Asks the web service (HTML or applet pages) of a domain for the domain's messages in a language.
 */
public class GetDomainResourcesRequest extends Request {
    private final String domain;
    private final boolean appletUi;
    private final Locale locale;
    /**
     * Null until a handler answers. RequestContext.getMessage then falls back to the key itself.
     */
    private TaggedProperties resources;

    public GetDomainResourcesRequest(EventContext context, String domain, boolean appletUi, Locale locale) {
        super(context);
        this.domain = domain;
        this.appletUi = appletUi;
        this.locale = locale;
    }

    public GetDomainResourcesRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isAppletUi() {
        return appletUi;
    }

    public Locale getLocale() {
        return locale;
    }

    public TaggedProperties getResources() {
        return resources;
    }

    /**
     * Marks the request handled along with storing the messages, even when the messages passed are
     * null.
     */
    public void setResources(TaggedProperties resources) {
        this.resources = resources;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainResourcesRequest request);
    }
}
