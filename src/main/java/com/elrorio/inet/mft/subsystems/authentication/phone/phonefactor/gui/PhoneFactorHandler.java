package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * The logic behind the phone sign-in settings view: loads a descriptor into the view, makes the
 * descriptor of what the view holds, and chooses the licence folder.
 */
public interface PhoneFactorHandler {

    boolean loadDescriptor(PhoneFactorView view, ServiceDescriptor descriptor);

    /**
     * Declares plain Exception, so a caller has to catch any checked exception that the
     * implementation throws.
     */
    ServiceDescriptor saveDescriptor(PhoneFactorView view, EventContext context, String implementor, ServiceDescriptor descriptor) throws Exception;

    void chooseLicenseDirectory(PhoneFactorView view);
}
