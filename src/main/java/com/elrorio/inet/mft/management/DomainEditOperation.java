/*
 * Sends one DomainDescriptor to the server in a StoreDomainMsg and succeeds only on an OkMsg
 * reply. The descriptor is the message's only payload besides the session.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a domain's descriptor on the server.
 */
public class DomainEditOperation extends ManagementOperation {

    private final DomainDescriptor domain;

    public DomainEditOperation(EventContext eventContext, DomainDescriptor domain) {
        super(eventContext);
        Assert.notNull(domain);
        this.domain = domain;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StoreDomainMsg.createOutgoing(getSession(), domain));
    }

}
