package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

/**
 * The administration client as its actions see it: the set of domains it shows.
 */
public interface ManagementClient {

    /**
     * Any failure while building the domain's views is passed through as a Throwable.
     */
    ClientComponents addDomain(DomainDescriptor domain) throws Throwable;

    /**
     * The domain name is the key that removeDomain also takes.
     */
    boolean hasDomain(String domainName);

    ClientComponents[] getDomainViews();

    void removeDomain(String domainName);
}
