package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Makes the editor of a property whose field type it knows.
 */
public interface PropertyEditHandler extends EventHandler {

    /**
     * Called with each property edit event dispatched to this handler.
     */
    void handle(PropertyEditEvent event);
}
