/*
 * Stores one resource descriptor in a named domain on the server. The constructor rejects a null
 * name or descriptor, and execute sends both in a single request through the inherited requestOk
 * over the operation's session.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Stores a resource descriptor in a domain on the server.
 */
public class StoreResourceOperation extends ManagementOperation {

    private final String domainName;
    private final ResourceDescriptor descriptor;

    public StoreResourceOperation(EventContext eventContext, String domainName, ResourceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(descriptor);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StoreResourceMsg.createOutgoing(getSession(), domainName, descriptor));
    }

}
