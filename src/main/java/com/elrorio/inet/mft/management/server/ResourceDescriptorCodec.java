/*
 * Gives resource service descriptors a stored form with the remote connections' passwords
 * encrypted (normalize) and turns them back with the passwords decrypted (denormalize). Both
 * directions go through convert, which works on a new descriptor built from the given one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Encrypts and decrypts the passwords of the remote connections of a resource
 * service descriptor.
 */
class ResourceDescriptorCodec implements DescriptorConverter {

    /**
     * Only a ResourceServiceDescriptor is accepted; any other descriptor fails the cast with a
     * ClassCastException.
     */
    public ServiceDescriptor normalize(ServiceDescriptor descriptor) {
        return convert((ResourceServiceDescriptor) descriptor, true);
    }

    public ServiceDescriptor denormalize(ServiceDescriptor descriptor) {
        return convert((ResourceServiceDescriptor) descriptor, false);
    }

    private static ResourceServiceDescriptor convert(ResourceServiceDescriptor descriptor, boolean encrypt) {
        ResourceServiceDescriptor copy = new ResourceServiceDescriptor(descriptor);
        ResourceDescriptor[] resources = copy.getDescriptors();
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] instanceof RemoteResourceDescriptor) {
                // Each remote resource is copied before its password is set, rather than set on
                // the resource object the caller passed in.
                RemoteResourceDescriptor remote = ((RemoteResourceDescriptor) resources[i]).copy();
                String password = remote.getPassword();
                // A remote connection without a password keeps null, so the crypter from
                // DomainDescriptorStore only sees non-null passwords.
                if (password != null) {
                    remote.setPassword(encrypt
                            ? DomainDescriptorStore.getCrypter().encrypt(password)
                            : DomainDescriptorStore.getCrypter().decrypt(password));
                }
                resources[i] = remote;
            }
        }
        // Sets the array back onto the copy so that the replaced remote entries become its
        // descriptors.
        copy.setDescriptors(resources);
        return copy;
    }
}
