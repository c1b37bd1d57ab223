package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

public class FileEvent extends Event {

    private final Domain request;

    private File file;

    public FileEvent(EventContext eventContext, Domain request) {
        super(eventContext);
        Assert.notNull(request);
        this.request = request;
    }

    public Domain getRequest() {
        return request;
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
