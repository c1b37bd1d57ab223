/*
 * Callback contract for handlers notified of a LicenseCheckEvent through onState.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface LicenseCheckEventHandler extends EventHandler {

    void onState(LicenseCheckEvent licenseCheckEvent);

}
