/*
 * Event that asks handlers to supply a File for a given Domain. dispatch visits each bound handler
 * as a ServerEventHandler. A handler answers through setFile, which stores a non-null file and
 * marks the event handled, and dispatch checks that state before returning the event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

public class FileEvent extends Event {

    private final Domain domain;

    private File file;

    /**
     * The domain is fixed at construction and must be non-null, while the file stays null until a
     * handler sets it.
     */
    public FileEvent(EventContext eventContext, Domain domain) {
        super(eventContext);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
        setHandled();
    }

    public FileEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ServerEventHandler) eventHandler).onEvent(this);
    }

}
