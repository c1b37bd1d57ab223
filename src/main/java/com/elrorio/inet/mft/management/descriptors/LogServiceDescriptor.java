package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings of a domain's audit log service.
 */
public interface LogServiceDescriptor extends ServiceDescriptor {
}
