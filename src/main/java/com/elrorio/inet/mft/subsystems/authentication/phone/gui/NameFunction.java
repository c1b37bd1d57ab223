/*
 * Maps a service provider to its name; PhoneServicePanel uses it to produce the name keys of its
 * name-to-provider map.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.managedtransfer.ServiceProvider;
import com.elrorio.util.functor.UnaryFunction;

class NameFunction extends UnaryFunction<ServiceProvider, String> {

    NameFunction() {
    }

    @Override
    public String evaluate(ServiceProvider serviceProvider) {
        return serviceProvider.getName();
    }
}
