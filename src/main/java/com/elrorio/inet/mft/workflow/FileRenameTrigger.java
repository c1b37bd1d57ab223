/*
 * Forwards file rename events from a domain to its triggers: the constructor binds for
 * FileRenameEvent, handle calls fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;

public class FileRenameTrigger extends EventTriggerBase implements FileRenameEvent.Handler {

    public FileRenameTrigger(Domain domain) {
        super(domain);

        domain.bind(FileRenameEvent.class, this);
    }

    public void destroy() {

        domain.unbind(FileRenameEvent.class, this);
    }

    public void handle(FileRenameEvent aEvent) {
        fireEvent(aEvent);
    }
}
