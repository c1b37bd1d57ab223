/*
 * Records a change of working directory from file to destination. Both paths are returned as
 * internal paths followed by the separator, along with the destination's real disk path when it is
 * a LocalVirtualFile.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryChangeEvent extends AbstractFileSystemEvent {
    private final VirtualFile destination;

    public DirectoryChangeEvent(EventContext context, Connection connection, Account account, VirtualFile file,
            boolean success, VirtualFile destination) {
        super(context, connection, account, file, success);
        this.destination = destination;
    }

    /**
     * Unlike getCurrentDir, which gives the parent, this gives the directory itself with a
     * trailing separator.
     */
    public String getPath() {
        return file.getInternalPath() + PathUtils.separator();
    }

    public String getNewPath() {
        return destination.getInternalPath() + PathUtils.separator();
    }

    /**
     * Empty string when destination is not a LocalVirtualFile.
     */
    public String getNewLocalPath() {
        return localPath(destination);
    }

    /**
     * Returns the same field as the inherited method does.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryChangeEvent event);
    }
}
