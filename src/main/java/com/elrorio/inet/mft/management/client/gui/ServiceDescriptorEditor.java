package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class ServiceDescriptorEditor extends FormPanel implements ServiceEditor {

    public ServiceDescriptorEditor(EventContext context, String header, String editorName, String description, ServiceEditor[] services, boolean expanded) {
        super(context, new ServiceCardPanel(header, editorName, description, services, expanded));
        ServiceCardPanel panel = (ServiceCardPanel) component;
        ConfigRegistry.register(panel.toString(), panel.getTitle());
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return ((ServiceCardPanel) component).accepts(descriptor);
    }

    public ServiceDescriptor getDescriptor() {
        return ((ServiceCardPanel) component).getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        ((ServiceCardPanel) component).setDescriptor(descriptor);
    }

    public void reset() {
        // do nothing
    }

    public boolean isCorrect() {
        return ((ServiceCardPanel) component).isCorrect();
    }

    @Override
    public String toString() {
        return component.toString();
    }
}
