/*
 * Starts one named domain on the server with a single request through the inherited requestOk.
 * StartTask extends this class and sets its own session before calling this execute.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Starts a domain on the server.
 */
public class StartDomainOperation extends ManagementOperation {

    private final String domainName;

    public StartDomainOperation(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StartDomainMsg.createOutgoing(getSession(), domainName));
    }

}
