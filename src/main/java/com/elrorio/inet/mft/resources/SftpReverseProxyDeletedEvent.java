/*
 * Carries the SFTP descriptor of a deleted resource to the ReverseProxyDeletedEvent handlers. Each
 * getter reads the descriptor when it is called. The descriptor is not checked for null, so a null
 * one makes every getter except getReverseProxy throw NullPointerException.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** The Sftp resource of the event was deleted in the domain. */
public class SftpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    private final SftpResourceDescriptor descriptor;

    public SftpReverseProxyDeletedEvent(EventContext context, SftpResourceDescriptor descriptor) {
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
