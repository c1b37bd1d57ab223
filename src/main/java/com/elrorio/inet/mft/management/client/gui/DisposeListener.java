package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of a {@link PanelProviderRegistry}: registers the panel that makes a new resource of its kind.
 */
public interface DisposeListener extends EventHandler {

    void handleRegistry(PanelProviderRegistry registry);
}
