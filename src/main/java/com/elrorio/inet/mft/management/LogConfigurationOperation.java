/*
 * Sends one domain's log ServiceDescriptor and its LogConfiguration to the server in a
 * SetLogServiceMsg and accepts only an OkMsg reply. An ErrorMsg, or any other reply, becomes a
 * ManagerException.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the log service of a domain and its configuration on the server.
 */
public class LogConfigurationOperation extends ManagementOperation {

    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    public LogConfigurationOperation(EventContext eventContext, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(descriptor);
        // All three arguments are checked for null before they are stored; the descriptor and
        // configuration are kept by reference, not copied.
        Assert.notNull(configuration);
        this.domainName = domainName;
        this.descriptor = descriptor;
        this.configuration = configuration;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(SetLogServiceMsg.createOutgoing(getSession(), domainName, descriptor, configuration));
    }

}
