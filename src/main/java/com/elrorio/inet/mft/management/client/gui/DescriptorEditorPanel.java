package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class DescriptorEditorPanel extends FormPanel implements ResourceDescriptorHolder
{
  public DescriptorEditorPanel(EventContext context, boolean trigger)
  {
    super(context, new ResourceSelectorPanel(context, trigger));

    ResourceSelectorPanel selectorPanel = (ResourceSelectorPanel)content;
    header.setTitle(selectorPanel.toString(), selectorPanel.getDescription());
  }

  public boolean accepts(ResourceDescriptor descriptor)
  {
    return ((ResourceSelectorPanel)content).accepts(descriptor);
  }

  public ResourceDescriptor getResourceDescriptor()
  {
    return ((ResourceSelectorPanel)content).getResourceDescriptor();
  }

  public void setResourceDescriptor(ResourceDescriptor resourceDescriptor)
  {
    ((ResourceSelectorPanel)content).setResourceDescriptor(resourceDescriptor);
  }

  public boolean isCorrect()
  {
    return ((ResourceSelectorPanel)content).isCorrect();
  }

  public String toString()
  {
    return content.toString();
  }

}
