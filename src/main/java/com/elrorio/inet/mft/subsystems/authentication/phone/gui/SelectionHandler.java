/*
 * Callbacks a SelectionView makes on user actions: a new descriptor, a name picked in the combo, a
 * provider to apply, and a request to match the current descriptor again.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.managedtransfer.ServiceProvider;

public interface SelectionHandler {

    void applyDescriptor(SelectionView view, ServiceDescriptor descriptor);

    void applyName(SelectionView view, String name);

    void applyService(SelectionView view, ServiceProvider provider);

    void applyCurrent(SelectionView view);

}
