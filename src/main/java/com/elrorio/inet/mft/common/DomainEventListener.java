package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for StatisticsEvent, called through its onStatisticsEvent method.
 */
public interface DomainEventListener extends EventHandler {

    void onStatisticsEvent(StatisticsEvent event);
}
