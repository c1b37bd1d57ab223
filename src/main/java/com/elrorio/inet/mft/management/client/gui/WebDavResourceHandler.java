/*
 * Hooks WebDAV resources into three lookups. It supplies a ResourceForm panel for a loaded WebDAV
 * descriptor and a WebDavResourceAdapter for a descriptor event. It also registers a ResourceForm,
 * built with a true flag, in the panel registry. Descriptors of other types are left untouched for
 * other handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavResourceHandler extends AliasedEventPanel {

    public WebDavResourceHandler(EventContext context) {
        super(context);
    }

    public void onResult(DescriptorLoader result) {
        ResourceDescriptor descriptor = result.getDescriptor();
        // A non-WebDAV descriptor leaves the result as it was, so another handler can fill it.
        if (descriptor instanceof WebDavResourceDescriptor) {
        	result.setPanel(new ResourceForm(eventContext, (WebDavResourceDescriptor) descriptor));
        }
    }

    public void handle(ResourceDescriptorEvent event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor)
            event.setResult(new WebDavResourceAdapter((WebDavResourceDescriptor) descriptor));
    }

    /**
     * Registers a new form on every call.
     */
    public void handleRegistry(PanelProviderRegistry query) {
        query.register(new ResourceForm(eventContext, true));
    }

}
