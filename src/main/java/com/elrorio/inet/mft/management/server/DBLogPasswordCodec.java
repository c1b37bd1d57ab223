/*
 * Converts DBLogServiceDescriptor passwords between stored and plain form, using the shared
 * crypter from DomainDescriptorStore. Both directions work on a copy, so the caller's descriptor
 * keeps its password.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DBLogPasswordCodec implements DescriptorConverter {
    
    public ServiceDescriptor normalize(ServiceDescriptor descriptor) {
        
        // The cast fails for any descriptor that is not a DBLogServiceDescriptor.
        DBLogServiceDescriptor d = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        d.setPassword(DomainDescriptorStore.getCrypter().encrypt(d.getPassword()));
        return d;
    }

    public ServiceDescriptor denormalize(ServiceDescriptor descriptor) {

        DBLogServiceDescriptor d = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        d.setPassword(DomainDescriptorStore.getCrypter().decrypt(d.getPassword()));
        return d;
    }
}
