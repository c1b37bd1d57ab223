/*
 * Handler interface whose one method receives a ResultEvent dispatched to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Answers a {@link ResultEvent}.
 */
public interface ResultHandler extends EventHandler {

    void handle(ResultEvent event);
}
