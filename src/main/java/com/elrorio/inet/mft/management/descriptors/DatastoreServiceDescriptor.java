package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings of a domain's account data store.
 */
public interface DatastoreServiceDescriptor extends ServiceDescriptor {
}
