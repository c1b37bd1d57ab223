/*
 * Forwards external file upload events from a domain to its triggers: the constructor binds this
 * handler for ExternalFileUploadEvent, handle passes each event to fireEvent, and destroy undoes
 * the binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadHandler;

public class ExternalFileUploadTrigger extends EventTriggerBase implements ExternalFileUploadHandler {

    public ExternalFileUploadTrigger(Domain domain) {
        super(domain);

        domain.bind(ExternalFileUploadEvent.class, this);
    }

    public void destroy() {

        domain.unbind(ExternalFileUploadEvent.class, this);
    }

    public void handle(ExternalFileUploadEvent fileUploadEvent) {
        fireEvent(fileUploadEvent);
    }
}
