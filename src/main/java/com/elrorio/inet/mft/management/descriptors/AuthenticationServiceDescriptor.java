package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings of a domain's authentication service.
 */
public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
