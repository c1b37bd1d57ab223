/*
 * Records a rename of a file to newName, with the outcome. The old name comes from the base class
 * through getName, while the new name is a plain string kept exactly as given.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileRenameEvent extends AbstractFileSystemEvent {
    /**
     * Not checked for null or emptiness by the constructor.
     */
    private final String newName;

    public FileRenameEvent(EventContext context, Connection connection, Account account,
            VirtualFile file, boolean success, String newName) {
        super(context, connection, account, file, success);
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileRenameEvent event);
    }
}
