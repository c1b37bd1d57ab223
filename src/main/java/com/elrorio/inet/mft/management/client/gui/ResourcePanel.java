/*
 * Wraps a ResourceDescriptorHolder panel in a FormPanel, adds a content label, and forwards
 * accepts, get, set, isCorrect and toString to the wrapped panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class ResourcePanel extends FormPanel
    implements ResourceDescriptorHolder
{

    public ResourcePanel(EventContext context, String name, String target, ResourceDescriptorHolder holder)
    {
        // The holder must also be a JPanel for this cast; the forwarding methods cast contentPanel
        // back to ResourceDescriptorHolder.
        super(context, (JPanel)holder);
        // name and target are handed to the note panel as the content label.
        notePanel.addContentLabel(name, target);
    }

    public boolean accepts(ResourceDescriptor descriptor)
    {
        return ((ResourceDescriptorHolder)contentPanel).accepts(descriptor);
    }

    public ResourceDescriptor getResourceDescriptor()
    {
        return ((ResourceDescriptorHolder)contentPanel).getResourceDescriptor();
    }

    public void setResourceDescriptor(ResourceDescriptor resource)
    {
        ((ResourceDescriptorHolder)contentPanel).setResourceDescriptor(resource);
    }

    public boolean isCorrect()
    {
        return ((ResourceDescriptorHolder)contentPanel).isCorrect();
    }

    public String toString()
    {
        return contentPanel.toString();
    }
}
