/*
 * Converts database store descriptors between stored and in-memory form: normalize encrypts the
 * password and denormalize decrypts it, each on a new descriptor built from the input, using the
 * crypter that DomainDescriptorStore hands out.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DBStoreServiceCrypter implements DescriptorConverter {

    /**
     * The input must be a DBStoreServiceDescriptor, or the cast throws ClassCastException, and the
     * encrypted password is set on the new descriptor, not on the input.
     */
    public ServiceDescriptor normalize(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor(
                (DBStoreServiceDescriptor) descriptor);
        copy.setPassword(DomainDescriptorStore.getCrypter().encrypt(
                copy.getPassword()));
        return copy;
    }

    /**
     * Reverses normalize, so a round trip gives back the plain password only when both directions
     * get the same crypter.
     */
    public ServiceDescriptor denormalize(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor(
                (DBStoreServiceDescriptor) descriptor);
        copy.setPassword(DomainDescriptorStore.getCrypter().decrypt(
                copy.getPassword()));
        return copy;
    }
}
