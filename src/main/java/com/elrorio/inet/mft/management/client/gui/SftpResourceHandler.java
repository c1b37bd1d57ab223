/*
 * Plugs SFTP resources into panel and handler lookups. Each callback checks whether the event's
 * descriptor is an SftpResourceDescriptor and fills in the event only then, leaving other
 * descriptor types untouched. handleRegistry registers a new SftpResourcePanel built with the
 * current aliases and a true flag.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class SftpResourceHandler extends AliasedEventPanel {

    public SftpResourceHandler(EventContext eventContext) {
        super(eventContext);
    }

    public void onResult(DescriptorLoader event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SftpResourceDescriptor) {
            // Aliases are fetched again for each panel, so a new panel sees the current set.
            SftpResourcePanel panel = new SftpResourcePanel(eventContext, fetchAliases(), (SftpResourceDescriptor) descriptor);
            event.setPanel(panel);
        }
    }

    public void handle(ResourceDescriptorEvent event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SftpResourceDescriptor) {
            // The handler is built around this descriptor and set as the event's result.
            SftpDescriptorHandler handler = new SftpDescriptorHandler((SftpResourceDescriptor) descriptor);
            event.setResult(handler);
        }
    }

    public void handleRegistry(PanelProviderRegistry registry) {
        registry.register(new SftpResourcePanel(eventContext, fetchAliases(), true));
    }
}
