package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A file audit log was rotated: the path of the file set aside and of the new one. */
public class LogRotatedEvent extends AbstractDomainEvent {

    private final String oldFile;
    private final String newFile;

    public LogRotatedEvent(EventContext context, String oldFile, String newFile) {
        super(context);
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }

    /**
     * Casts without checking, so a handler here must implement LogRotatedListener or dispatch
     * throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((LogRotatedListener) handler).onLogRotated(this);
    }
}
