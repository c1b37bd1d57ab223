/*
 * Sets a domain's password service on the server. It sends the domain name and descriptor in one
 * request through the inherited requestOk, over the session the operation already holds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the password service of a domain on the server.
 */
public class SetPasswordServiceOperation extends ManagementOperation {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    /**
     * Both arguments are checked for null here, so execute can build the message without checking
     * again.
     */
    public SetPasswordServiceOperation(EventContext eventContext, String domainName, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(descriptor);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(SetPasswordServiceMsg.createOutgoing(getSession(), domainName, descriptor));
    }

}
