/*
 * Relays reverse proxy deletions into the trigger machinery: the constructor binds this one object
 * to its domain for the Ftp, Sftp and WebDav deleted event classes, and handle passes each event
 * to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;

public class ReverseProxyDeletedHandler extends EventTriggerBase implements ReverseProxyDeletedEvent.Handler {

    public ReverseProxyDeletedHandler(Domain domain) {
        super(domain);
        // Each variant is bound separately, so all three arrive at the single handle method typed
        // as ReverseProxyDeletedEvent.
        this.domain.bind(FtpReverseProxyDeletedEvent.class, this);
        this.domain.bind(SftpReverseProxyDeletedEvent.class, this);
        this.domain.bind(WebDavReverseProxyDeletedEvent.class, this);
    }

    /**
     * Unbinds the same three classes bound in the constructor; the two lists must be kept matched
     * when a variant is added or removed.
     */
    public void destroy() {
        domain.unbind(FtpReverseProxyDeletedEvent.class, this);
        domain.unbind(SftpReverseProxyDeletedEvent.class, this);
        domain.unbind(WebDavReverseProxyDeletedEvent.class, this);
    }

    public void handle(ReverseProxyDeletedEvent event) {
        fireEvent(event);
    }

}
