/*
 * Records a download of a file, with the number of bytes transferred and the outcome flag. accept
 * hands the event to a FileDownloadEvent.Handler by casting.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileDownloadEvent extends AbstractFileSystemEvent {
    /**
     * Kept as given; the constructor does no range check, so a zero or negative count passes
     * through unchanged.
     */
    private final long bytes;

    public FileDownloadEvent(EventContext context, Connection connection, Account account, VirtualFile file,
            boolean success, long bytes) {
        super(context, connection, account, file, success);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileDownloadEvent event);
    }
}
