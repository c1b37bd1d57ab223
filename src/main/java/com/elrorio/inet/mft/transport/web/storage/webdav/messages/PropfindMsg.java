/*
 * The PROPFIND command of a WebDAV session, executed in the session's context. It reaches only
 * handlers that implement PropfindMsg.Handler, and its parameter string is the request's path
 * info, else its servlet path.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class PropfindMsg extends WebDavMsg {

    public PropfindMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return "PROPFIND";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(PropfindMsg message);
    }
}
