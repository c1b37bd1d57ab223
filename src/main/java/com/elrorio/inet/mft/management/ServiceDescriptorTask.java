/*
 * Sends one replace-service request for a domain, through the inherited requestOk, over the
 * session the operation already holds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Puts a service descriptor into a domain on the server (a replace with no old descriptor).
 */
public class ServiceDescriptorTask extends ManagementOperation {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public ServiceDescriptorTask(EventContext eventContext, String domainName, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(descriptor);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        // The null in the old-descriptor slot is what sets this apart from ServiceUpdater, which
        // sends the same message with both an old and a new descriptor.
        requestOk(ReplaceServiceMessage.createOutgoing(getSession(), domainName, null, descriptor));
    }

}
