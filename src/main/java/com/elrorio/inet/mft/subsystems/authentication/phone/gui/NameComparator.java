/*
 * Orders service providers by name with String.compareTo, which is case-sensitive and compares
 * UTF-16 code units, so "Zeta" sorts before "alpha".
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.managedtransfer.ServiceProvider;

import java.util.Comparator;

class NameComparator implements Comparator<ServiceProvider> {

    NameComparator() {
    }

    public int compare(ServiceProvider serviceProvider, ServiceProvider serviceProvider1) {
        return serviceProvider.getName().compareTo(serviceProvider1.getName());
    }

}
