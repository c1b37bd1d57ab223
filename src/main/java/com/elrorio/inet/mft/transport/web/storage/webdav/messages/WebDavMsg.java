package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * A WebDAV method on a resource of the user's file system; the parameter is the resource's path.
 */
abstract class WebDavMsg extends WebMsg {

    protected WebDavMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        // getPathInfo is null when the servlet mapping takes the whole path, as with an exact or
        // extension mapping. The servlet path is used then.
        String path = getRequest().getPathInfo();
        return path != null ? path : getRequest().getServletPath();
    }
}
