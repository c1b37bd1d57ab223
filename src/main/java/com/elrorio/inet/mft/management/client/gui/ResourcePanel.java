package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class ResourcePanel extends FormPanel
    implements ResourceDescriptorHolder
{

    public ResourcePanel(EventContext context, String name, String target, ResourceDescriptorHolder holder)
    {
        super(context, (JPanel)holder);
        header.setLabels(name, target);
    }

    public boolean accepts(ResourceDescriptor descriptor)
    {
        return ((ResourceDescriptorHolder)content).accepts(descriptor);
    }

    public ResourceDescriptor getResourceDescriptor()
    {
        return ((ResourceDescriptorHolder)content).getResourceDescriptor();
    }

    public void setResourceDescriptor(ResourceDescriptor resource)
    {
        ((ResourceDescriptorHolder)content).setResourceDescriptor(resource);
    }

    public boolean isCorrect()
    {
        return ((ResourceDescriptorHolder)content).isCorrect();
    }

    public String toString()
    {
        return content.toString();
    }
}
