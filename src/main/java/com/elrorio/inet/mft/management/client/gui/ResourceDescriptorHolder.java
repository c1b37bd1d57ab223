/*
 * Contract for a verifiable editor of a ResourceDescriptor: it says which descriptors it accepts
 * and lets its descriptor be read and replaced.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

public interface ResourceDescriptorHolder extends Verifiable {
   boolean accepts(ResourceDescriptor descriptor);

   ResourceDescriptor getResourceDescriptor();

   void setResourceDescriptor(ResourceDescriptor descriptor);
}
