/*
 * Contract for turning a ServiceDescriptor into a normalized form and back; both directions return
 * a descriptor instead of reporting success.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface DescriptorConverter {

    ServiceDescriptor normalize(ServiceDescriptor descriptor);

    ServiceDescriptor denormalize(ServiceDescriptor descriptor);

}
