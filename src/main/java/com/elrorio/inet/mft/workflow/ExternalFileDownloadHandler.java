/*
 * Binds itself to the domain for ExternalFileDownloadEvent on construction, hands every received
 * event to the inherited fireEvent, and unbinds on destroy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadListener;
import com.elrorio.util.event.Event;

public class ExternalFileDownloadHandler extends EventTriggerBase implements ExternalFileDownloadListener {

    public ExternalFileDownloadHandler(Domain domain) {
        super(domain);
        this.domain.bind(ExternalFileDownloadEvent.class, this);
    }

    public void destroy() {
        domain.unbind(ExternalFileDownloadEvent.class, this);
    }

    public void logExternalFileDownload(ExternalFileDownloadEvent event) {
        fireEvent((Event) event);
    }
}
