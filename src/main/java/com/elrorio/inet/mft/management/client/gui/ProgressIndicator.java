package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;

/**
 * The progress shown in the main window's status line ({@link com.elrorio.util.gui.containers.StatusLinePanel}):
 * {@link #reset()} clears it, as the domains are loaded anew or their loading failed.
 */
final class ProgressIndicator {

    private final EventContext context;

    ProgressIndicator(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * An empty status text clears the line, so the progress shown before disappears.
     */
    void reset() {
        new StatusEvent(context, "").fire();
    }
}
