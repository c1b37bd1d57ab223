package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Gives the LDAP authentication's editor ({@link LDAPAuthenticationPanel}): for a domain's
 * {@link LDAPAuthenticationServiceDescriptor} and among the authentication choices of a domain, as
 * {@link LdapAccessAuthenticationServiceBinder} does for LDAP access authentication (the client's start
 * registers it among the authentication handlers).
 */
public class LdapAuthenticationServiceBinder implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public LdapAuthenticationServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Creating the binder registers it for lookups and descriptor queries.
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptors are left for the other authentication binders bound to this context.
        if (descriptor instanceof LDAPAuthenticationServiceDescriptor) {
            event.setResult(new LDAPAuthenticationPanel(context, event.getName(),
                    (LDAPAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery query) {
        // Only an exact AuthenticationServiceDescriptor query matches. The editor starts empty,
        // with the query's owner.
        if (AuthenticationServiceDescriptor.class.equals(query.getDescriptorClass())) {
            query.setEditor(new LDAPAuthenticationPanel(context, query.getOwner()));
        }
    }
}
