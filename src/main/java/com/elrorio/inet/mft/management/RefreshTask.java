package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.util.event.EventContext;

/**
 * Keeps the client's session with the server alive: sends the server a heartbeat, which it takes
 * without a reply.
 */
public class RefreshTask extends ManagementOperation {

    public RefreshTask(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        // Pins the client's session so the heartbeat goes out on it.
        setSession(new ServerSessionProvider(eventContext).process().getSession());
        // Sent without request, so no reply is read; success only means the send did not throw.
        HeartBeatMsg.createOutgoing(getSession()).send();
    }

    /** Whether the last run sent the heartbeat. */
    public boolean isSuccessful() {
        return getError() == null;
    }
}
