package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Describes a filesystem request.
 * Handlers allow the request by marking the event as handled; otherwise dispatching fails.
 * @see FileSystem
 * @see FileSystemRequestHandler
 */
public class FileSystemRequestEvent extends Event {

    private final FileSystem fileSystem;

    public FileSystemRequestEvent(EventContext ctx, FileSystem fileSystem) {
        super(ctx);
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
    }

    /**
     * Provides the file system being requested
     * @return file system
     */
    public FileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * Marks the event as handled, allowing the request to proceed
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Dispatches this event
     * @return this
     * @throws HandleException if event is not handled
     */
    public FileSystemRequestEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        FileSystemRequestHandler requestHandler = ((FileSystemRequestHandler) handler);
        requestHandler.onFileSystemRequest(this);
    }

}
