package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings of a service of a domain: a bean that the management messages
 * carry as XML between the clients and the server.
 */
public interface ServiceDescriptor {
}
