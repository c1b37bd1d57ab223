/*
 * Binds to ServiceLookupEvent and DescriptorQuery on the context and answers both with an
 * AuthenticationServicePanel2. A lookup gets a panel built from its name and descriptor, but only
 * when the descriptor is an LDAP access authentication descriptor. A query gets a new editor panel
 * for its owner, but only when the requested class is exactly AuthenticationServiceDescriptor. All
 * other events are left unanswered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LdapAccessAuthenticationServiceBinder implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public LdapAccessAuthenticationServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof also matches subclasses of the LDAP descriptor.
        if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            event.setResult(new AuthenticationServicePanel2(context, event.getName(), (LDAPAccessAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery descriptorQuery) {
        Class descriptorClass = descriptorQuery.getDescriptorClass();
        // This uses equals, not isAssignableFrom, so a query for a subclass of
        // AuthenticationServiceDescriptor is not answered.
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass)) {
            descriptorQuery.setEditor(new AuthenticationServicePanel2(context, descriptorQuery.getOwner()));
        }
    }
}
