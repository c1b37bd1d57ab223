/*
 * A form panel around a ResourceSelectorPanel that serves as a ResourceDescriptorHolder. Reading,
 * setting, accepting and checking descriptors, and toString, are all handed to the selector. Every
 * method casts contentPanel back to ResourceSelectorPanel, which holds because the constructor
 * gives the superclass exactly that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class DescriptorEditorPanel extends FormPanel implements ResourceDescriptorHolder
{
  public DescriptorEditorPanel(EventContext context, boolean trigger)
  {
    // The trigger flag reaches the selector unchanged.
    super(context, new ResourceSelectorPanel(context, trigger));

    ResourceSelectorPanel selectorPanel = (ResourceSelectorPanel)contentPanel;
    // The note panel gets the selector's text and description as a content label.
    notePanel.addContentLabel(selectorPanel.toString(), selectorPanel.getDescription());
  }

  public boolean accepts(ResourceDescriptor descriptor)
  {
    return ((ResourceSelectorPanel)contentPanel).accepts(descriptor);
  }

  public ResourceDescriptor getResourceDescriptor()
  {
    return ((ResourceSelectorPanel)contentPanel).getResourceDescriptor();
  }

  public void setResourceDescriptor(ResourceDescriptor resourceDescriptor)
  {
    ((ResourceSelectorPanel)contentPanel).setResourceDescriptor(resourceDescriptor);
  }

  public boolean isCorrect()
  {
    return ((ResourceSelectorPanel)contentPanel).isCorrect();
  }

  public String toString()
  {
    return contentPanel.toString();
  }

}
