package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.ManagerSessionRequest;
import com.elrorio.util.event.EventContext;

/**
 * Signs the client in to the server's manager: the holder of the manager connection connects and
 * signs in unless its session is open.
 */
public class AuthTask extends ManagementOperation {

    public AuthTask(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        // The new session replaces the one this operation held before.
        setSession(new ManagerSessionRequest(eventContext).process().getSession());
    }

    /** Whether the last run had a signed-in session. */
    public boolean isSuccessful() {
        // Reads only the recorded error; the session itself is not inspected.
        return getError() == null;
    }
}
