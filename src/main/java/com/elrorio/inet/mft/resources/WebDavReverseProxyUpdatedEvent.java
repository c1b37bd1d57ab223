/*
 * Carries the WebDAV descriptor of an updated resource as a ReverseProxyUpdatedEvent. Each getter
 * reads the descriptor when it is called. The descriptor is not checked for null, so a null one
 * makes every getter except getReverseProxy throw NullPointerException.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** The WebDav resource of the event was updated in the domain. */
public class WebDavReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    private final WebDavResourceDescriptor descriptor;

    public WebDavReverseProxyUpdatedEvent(EventContext context, WebDavResourceDescriptor descriptor) {
        super(context);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getReverseProxy() {
        return descriptor;
    }

    public String getReverseProxyName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public int getPort() {
        return descriptor.getPort();
    }
}
