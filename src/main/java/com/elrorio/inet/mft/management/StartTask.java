package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Starts a domain of the server over the client's session with the server.
 */
public class StartTask extends ManagementOperation {

    private final String domainName;

    public StartTask(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        setSession(new ServerSessionProvider(eventContext).process().getSession());
        requestOk(StartDomainMsg.createOutgoing(getSession(), domainName));
    }

    /** Whether the last run ended without an error. */
    public boolean isSuccessful() {
        return getError() == null;
    }
}
