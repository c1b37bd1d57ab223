/*
 * Converts DB authentication descriptors between a form whose password is encrypted and one whose
 * password is plain, using the crypter from DomainDescriptorStore. Each direction builds a new
 * descriptor from the argument and never calls setPassword on the argument itself.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.crypto.StringCrypter;

class DBAuthenticationPasswordEncryptor implements DescriptorConverter {

    public ServiceDescriptor normalize(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for any other descriptor type, and the encrypted
        // password is set on the new copy only.
        DBAuthenticationServiceDescriptor dBAuthenticationServiceDescriptor = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor)serviceDescriptor);
        StringCrypter converter = DomainDescriptorStore.getCrypter();
        dBAuthenticationServiceDescriptor.setPassword(converter.encrypt(dBAuthenticationServiceDescriptor.getPassword()));
        return dBAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor denormalize(ServiceDescriptor serviceDescriptor) {
        DBAuthenticationServiceDescriptor dBAuthenticationServiceDescriptor = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor)serviceDescriptor);
        StringCrypter converter = DomainDescriptorStore.getCrypter();
        // Applies decrypt, the reverse step of normalize, to the new copy's password.
        dBAuthenticationServiceDescriptor.setPassword(converter.decrypt(dBAuthenticationServiceDescriptor.getPassword()));
        return dBAuthenticationServiceDescriptor;
    }
}
