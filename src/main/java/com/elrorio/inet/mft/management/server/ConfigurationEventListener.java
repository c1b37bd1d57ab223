/*
 * Handler contract whose one callback receives a LicenseRequest event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventListener extends EventHandler {
    void onConfigurationEvent(LicenseRequest event);
}
