/*
 * Pushes a domain's service descriptors and their configurations to the server in one
 * SetTransportServicesMsg and accepts only an OkMsg reply. The two arrays go out as given, in the
 * caller's order.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deploys a domain's transport services with their configurations to the server.
 */
public class ConfigurationDeployer extends ManagementOperation {

    private final String domainName;
    private final ServiceDescriptor[] serviceDescriptors;
    private final Configuration[] configurations;

    public ConfigurationDeployer(EventContext eventContext, String domainName,
                                 ServiceDescriptor[] serviceDescriptors, Configuration[] configurations) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(serviceDescriptors);
        Assert.notNull(configurations);
        this.domainName = domainName;
        // The arrays are kept by reference, so any change the caller makes before execute runs is
        // what gets sent.
        this.serviceDescriptors = serviceDescriptors;
        this.configurations = configurations;
    }

    @Override
    protected void execute() throws Exception {
        // requestOk throws ManagerException on an ErrorMsg, with its code followed by its message,
        // and on any reply that is not an OkMsg.
        requestOk(SetTransportServicesMsg.createOutgoing(getSession(), domainName, serviceDescriptors, configurations));
    }

}
