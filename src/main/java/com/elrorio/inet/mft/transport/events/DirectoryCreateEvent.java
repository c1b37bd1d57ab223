/*
 * Records an attempt to create a directory, with its account, path and outcome. All data and
 * getters come from the file-system base class, and accept routes the event to a
 * DirectoryCreateEvent.Handler by casting.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryCreateEvent extends AbstractFileSystemEvent {
    public DirectoryCreateEvent(EventContext context, Connection connection, Account account, VirtualFile file,
        boolean success) {

        super(context, connection, account, file, success);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryCreateEvent event);
    }
}
