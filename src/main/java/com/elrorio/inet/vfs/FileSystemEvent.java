package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Describes a filesystem event.
 * Handlers supply the filesystem by calling <code>setFileSystem</code>, which marks the event as handled.
 * @see FileSystem
 */
public class FileSystemEvent extends Event {

    private FileSystem fileSystem;

    public FileSystemEvent(EventContext ctx) {
        super(ctx);
    }

    /**
     * Provides the filesystem being requested
     * @return fileSystem
     */
    public FileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * Sets the filesystem, marking the event as handled
     * @param fileSystem file system
     */
    public void setFileSystem(FileSystem fileSystem) {
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        setHandled();
    }

    /**
     * Dispatches this event
     * @return this
     * @throws HandleException if event is not handled
     */
    public FileSystemEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        CopyHandler copyHandler = ((CopyHandler) handler);
        copyHandler.handle(this);
    }

}
