/*
 * An event carrying a required Throwable and a flag for whether a message box should be shown.
 * fire() starts handler iteration in Event, and accept casts each handler it receives to
 * ErrorEvent.Handler, so a handler of any other type throws ClassCastException.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent extends Event {

    private final Throwable error;

    private final boolean showMessageBox;

    public ErrorEvent(
        EventContext context,
        Throwable error,
        boolean showMessageBox) {
        super(context);
        Assert.notNull(error);
        this.error = error;
        this.showMessageBox = showMessageBox;
    }

    /**
     * showMessageBox defaults to false.
     */
    public ErrorEvent(EventContext context, Throwable error) {
        this(context, error, false);
    }

    public Throwable getError() {
        return error;
    }

    public boolean isShowMessageBox() {
        return showMessageBox;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ErrorEvent.Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ErrorEvent event);
    }
}
