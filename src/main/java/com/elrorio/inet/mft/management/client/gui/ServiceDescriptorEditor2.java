/*
 * Contract for a verifiable ServiceDescriptor editor: accepts tests a descriptor, getDescriptor
 * and setDescriptor move data in and out, and reset is also required.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.Verifiable;

public interface ServiceDescriptorEditor2
extends Verifiable {

    boolean accepts(ServiceDescriptor source);

    ServiceDescriptor getDescriptor();

    void setDescriptor(ServiceDescriptor descriptor);

    void reset();
}
