/*
 * Sends one of two requests for a domain, chosen by which constructor built the object. With a
 * descriptor it sets the authentication service; with only the name it deletes the domain. Both
 * requests go through the inherited requestOk.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the authentication (sign-in) service of a domain on the server; made with a domain's name only, deletes the domain.
 */
public class ServiceOperation extends ManagementOperation {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public ServiceOperation(EventContext eventContext, String domainName, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(descriptor);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    /**
     * Leaves descriptor null, and that null is the only thing execute checks. An object made here
     * therefore always deletes the domain when it runs.
     */
    public ServiceOperation(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = null;
    }

    @Override
    protected void execute() throws Exception {
        // The first constructor rejects a null descriptor, so only the name-only constructor can
        // reach this branch.
        if (descriptor == null) {
            requestOk(DeleteDomainMsg.createOutgoing(getSession(), domainName));
        } else {
            requestOk(SetAuthenticationServiceMsg.createOutgoing(getSession(), domainName, descriptor));
        }
    }

}
