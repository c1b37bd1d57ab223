package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Reads the descriptors of the server's domains over the client's session with the server.
 */
public class DomainsTask extends DomainListTask {

    public DomainsTask(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        // Pins the client's session before the inherited request, so the send and the reply read
        // use the same session.
        setSession(new ServerSessionProvider(eventContext).process().getSession());
        super.execute();
    }

    /** The descriptors read; null when the run failed. */
    public DomainDescriptor[] getResult() {
        return getDomainDescriptors();
    }
}
