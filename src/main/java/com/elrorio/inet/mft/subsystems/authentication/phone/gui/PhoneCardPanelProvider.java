/*
 * A service provider that also supplies a Swing component; only these providers get a combo entry
 * and a card in PhoneServicePanel.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.managedtransfer.ServiceProvider;

import javax.swing.JComponent;

public interface PhoneCardPanelProvider extends ServiceProvider {

    JComponent getComponent();

}
