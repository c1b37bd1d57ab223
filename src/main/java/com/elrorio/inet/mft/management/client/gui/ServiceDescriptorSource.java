/*
 * Read access to a service's host, type, key alias, name and descriptor, plus boolean checks for a
 * host and for a host and port pair.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface ServiceDescriptorSource {

    String getHost();

    String getType();

    String getKeyAlias();

    String getName();

    ServiceDescriptor getDescriptor();

    boolean validateHost(String host);

    boolean validatePort(String host, int port);

}
