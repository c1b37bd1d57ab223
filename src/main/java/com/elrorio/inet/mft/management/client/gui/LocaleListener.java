/*
 * Event handler callback whose single method receives a ConfigurationEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface LocaleListener extends EventHandler {

  void localeChanged(ConfigurationEvent event);
}
