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
        if (descriptor instanceof WebDavResourceDescriptor) {
        	result.setPanel(new ResourceForm(eventContext, (WebDavResourceDescriptor) descriptor));
        }
    }

    public void handle(ResourceDescriptorEvent event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor)
            event.setResult(new WebDavResourceInfo((WebDavResourceDescriptor) descriptor));
    }

    public void onResourceRequest(PanelProviderRegistry query) {
        query.setForm(new ResourceForm(eventContext, true));
    }

}
