/*
 * Supplies FTP-specific GUI pieces to the shared event machinery: an editing panel for a loaded
 * descriptor, a table row for a descriptor event, and a panel entry for a provider registry. The
 * two descriptor callbacks act only when the descriptor is an FtpResourceDescriptor and otherwise
 * leave the loader or event untouched, so handlers for other types can answer. Aliases are fetched
 * anew for each panel built.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class FtpResourceHandler
        extends AliasedEventPanel {

    public FtpResourceHandler(final EventContext eventContext) {
        super(eventContext);
    }

    public void onResult(final DescriptorLoader descriptorLoader) {
        final ResourceDescriptor descriptor = descriptorLoader.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            descriptorLoader.setPanel(new FtpDescriptorPanel(this.eventContext, this.fetchAliases(), (FtpResourceDescriptor) descriptor));
        }
    }

    public void handle(final ResourceDescriptorEvent resourceDescriptorEvent) {
        final ResourceDescriptor descriptor = resourceDescriptorEvent.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            resourceDescriptorEvent.setResult(new FtpResourceRow((FtpResourceDescriptor) descriptor));
        }
    }

    public void handleRegistry(final PanelProviderRegistry panelProviderRegistry) {
        // Registers a panel built with the boolean flag set rather than with a concrete
        // descriptor.
        panelProviderRegistry.register(new FtpDescriptorPanel(this.eventContext, this.fetchAliases(), true));
    }
}
