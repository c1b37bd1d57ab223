/*
 * Adapts a ServiceCardPanel to the ServiceDescriptorEditor2 interface inside a FormPanel. Each
 * interface method casts contentPanel and forwards to the card panel, except reset, which changes
 * nothing. toString and the note label come from the card panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class ServiceDescriptorEditor extends FormPanel implements ServiceDescriptorEditor2 {

    public ServiceDescriptorEditor(EventContext context, String header, String editorName, String description, ServiceDescriptorEditor2[] services, boolean expanded) {
        super(context, new ServiceCardPanel(header, editorName, description, services, expanded));
        ServiceCardPanel panel = (ServiceCardPanel) contentPanel;
        // Labels the note panel with the card panel's text and title.
        notePanel.addContentLabel(panel.toString(), panel.getTitle());
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return ((ServiceCardPanel) contentPanel).accepts(descriptor);
    }

    public ServiceDescriptor getDescriptor() {
        return ((ServiceCardPanel) contentPanel).getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        ((ServiceCardPanel) contentPanel).setDescriptor(descriptor);
    }

    public void reset() {
        // do nothing
    }

    public boolean isCorrect() {
        return ((ServiceCardPanel) contentPanel).isCorrect();
    }

    @Override
    public String toString() {
        return contentPanel.toString();
    }
}
