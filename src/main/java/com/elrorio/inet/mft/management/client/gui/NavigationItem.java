/*
 * An event handler type that receives StatisticsEvent instances through handleStatistics.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Shows the server's statistics.
 */
public interface NavigationItem extends EventHandler {

    void handleStatistics(StatisticsEvent event);
}
