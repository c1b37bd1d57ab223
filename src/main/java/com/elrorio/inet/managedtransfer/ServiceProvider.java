/*
 * Pluggable service source: reports its name, whether it supports a descriptor, and returns a
 * descriptor built from a name and a given descriptor.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface ServiceProvider {

    String getName();

    boolean supports(ServiceDescriptor descriptor);

    ServiceDescriptor createDescriptor(EventContext context, String name, ServiceDescriptor descriptor) throws ManagedTransferException;
}
