/*
 * Relays reverse proxy updates into the trigger machinery: the constructor binds this one object
 * to its domain for the Ftp, Sftp and WebDav updated event classes, and handle passes each event
 * to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;

public class ReverseProxyUpdatedHandler extends EventTriggerBase implements ReverseProxyUpdatedEvent.Handler   {

    public ReverseProxyUpdatedHandler(Domain domain) {
        super(domain);
        // Each variant is bound separately, so all three arrive at the single handle method typed
        // as ReverseProxyUpdatedEvent.
        this.domain.bind(FtpReverseProxyUpdatedEvent.class, this);
        this.domain.bind(SftpReverseProxyUpdatedEvent.class, this);
        this.domain.bind(WebDavReverseProxyUpdatedEvent.class, this);
    }

    /**
     * Unbinds the same three classes bound in the constructor; the two lists must be kept matched
     * when a variant is added or removed.
     */
    public void destroy() {
        domain.unbind(FtpReverseProxyUpdatedEvent.class, this);
        domain.unbind(SftpReverseProxyUpdatedEvent.class, this);
        domain.unbind(WebDavReverseProxyUpdatedEvent.class, this);
    }

    public void handle(ReverseProxyUpdatedEvent event) {
        fireEvent(event);
    }

}
