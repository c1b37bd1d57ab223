/*
 * What a SelectionHandler needs from the panel: its providers, showing one by name, and getters
 * and setters for the current descriptor and the selected provider key.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.managedtransfer.ServiceProvider;

public interface SelectionView {

    ServiceProvider[] getServices();

    void selectService(String name);

    ServiceDescriptor getDescriptor();

    void setDescriptor(ServiceDescriptor descriptor);

    String getSelectedKey();

    void setSelectedKey(String key);

}
