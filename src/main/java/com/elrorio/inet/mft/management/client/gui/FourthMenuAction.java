package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientComponents;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * Refreshes the client's domains from the server: each domain's views are built anew from its
 * current descriptor, and the views of domains that the server no longer holds are removed.
 */
final class FourthMenuAction extends ContextAction {

    // resource keys of the label and its mnemonic: hidden like those of the sibling menu actions
    private static final String name = "";
    private static final String description = "";

    private final ManagementClient client;

    public FourthMenuAction(EventContext context, ManagementClient client) {
        super(context, name, description);
        Assert.notNull(client);
        this.client = client;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // A load failure throws before the client is touched, so the client keeps its old
            // domains. The catch below reports the failure.
            DomainDescriptor[] domains = new DomainLoadTask(context).perform().getDomainDescriptors();
            Set names = new HashSet();
            for (int i = 0; i < domains.length; i++) {
                String domainName = domains[i].getName();
                names.add(domainName);
                // Removing before adding builds the views anew from the fresh descriptor. If the
                // server repeats a name, the last descriptor wins.
                if (client.hasDomain(domainName)) {
                    client.removeDomain(domainName);
                }
                client.addDomain(domains[i]);
            }
            // Views are read after the adds, so only domains missing from the server's answer are
            // removed.
            ClientComponents[] views = client.getDomainViews();
            for (int i = 0; i < views.length; i++) {
                if (!names.contains(views[i].getName())) {
                    client.removeDomain(views[i].getName());
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
}
