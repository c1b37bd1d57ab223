/*
 * Supplies PAM authentication editor panels to the management GUI through an event context. The
 * constructor binds this one instance as handler for both ServiceLookupEvent and DescriptorQuery,
 * so it starts answering as soon as it is built. A lookup that carries a PAM descriptor gets a
 * panel for editing that descriptor. A query for the general authentication descriptor class gets
 * a blank panel tied to the query's owner.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.DescriptorQuery;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener;
import com.elrorio.inet.mft.management.client.gui.ServiceLookupEvent;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PamAuthenticationServiceRegistrar implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public PamAuthenticationServiceRegistrar(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof is false for null and for any other descriptor type, so those events keep
        // whatever result another handler set.
        if (descriptor instanceof PamAuthenticationServiceDescriptor) {
            event.setResult(new PamAuthenticationServicePanel(context, event.getName(), (PamAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery query) {
        Class queryType = query.getDescriptorClass();
        // equals on Class objects matches only the exact AuthenticationServiceDescriptor class,
        // not its subclasses, and a null query type never matches.
        if (AuthenticationServiceDescriptor.class.equals(queryType)) {
            query.setEditor(new PamAuthenticationServicePanel(context, query.getOwner()));
        }
    }
}
