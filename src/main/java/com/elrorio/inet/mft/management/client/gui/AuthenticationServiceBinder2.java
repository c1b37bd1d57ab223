package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceBinder2 implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public AuthenticationServiceBinder2(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void onServiceEvent(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            event.setPanel(new AuthenticationServicePanel2(context, event.getOwner(), (LDAPAccessAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery descriptorQuery) {
        Class descriptorClass = descriptorQuery.getDescriptorClass();
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass)) {
            descriptorQuery.setPanel(new AuthenticationServicePanel2(context, descriptorQuery.getOwner()));
        }
    }
}
