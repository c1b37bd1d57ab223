package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.util.event.EventContext;

/**
 * Starts a domain of the server over the client's session with the server.
 */
public class StartTask extends StartDomainOperation {

    public StartTask(EventContext eventContext, String domainName) {
        super(eventContext, domainName);
    }

    @Override
    protected void execute() throws Exception {
        // Pins the client's session before the inherited request, so the send and the reply read
        // use the same session.
        setSession(new ServerSessionProvider(eventContext).process().getSession());
        super.execute();
    }

    /** Whether the last run ended without an error. */
    public boolean isSuccessful() {
        // Also true before the first run.
        return getError() == null;
    }
}
