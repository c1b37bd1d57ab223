/*
 * Converts an LDAP authentication service descriptor between two forms. normalize returns a new
 * descriptor built from the given one with its password encrypted by DomainDescriptorStore's
 * crypter, and denormalize returns one with the password decrypted.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Encrypts and decrypts the password of LDAP authentication
 * service descriptors.
 */
class DescriptorPasswordCodec implements DescriptorConverter {

	public ServiceDescriptor normalize(ServiceDescriptor descriptor) {
		// The cast throws ClassCastException for any other descriptor type, so only LDAP
		// authentication descriptors may be passed to either method.
		LDAPAuthenticationServiceDescriptor ldapDescriptor = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor)descriptor);
		
		String password = ldapDescriptor.getPassword();
		password = DomainDescriptorStore.getCrypter().encrypt(password);
		ldapDescriptor.setPassword(password);
		
		return ldapDescriptor;
	}

	public ServiceDescriptor denormalize(ServiceDescriptor descriptor) {
		LDAPAuthenticationServiceDescriptor ldapDescriptor = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor)descriptor);
		
		String password = ldapDescriptor.getPassword();
		password = DomainDescriptorStore.getCrypter().decrypt(password);
		ldapDescriptor.setPassword(password);
		
		return ldapDescriptor;
	}
}
