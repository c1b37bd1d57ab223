/*
 * Records a file retrieved through email for a recipient, with its byte count. The success flag
 * passed to the base class is fixed at true, so isSuccess returns true for every instance.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class EmailFileRetrievedEvent extends AbstractFileSystemEvent {
    /**
     * Stored as the caller passes it; the constructor does no range check.
     */
    private final long bytes;
    private final String recipient;

    public EmailFileRetrievedEvent(EventContext context, Connection connection, Account account, VirtualFile file,
        long bytes, String recipient) {
        super(context, connection, account, file, true);
        this.bytes = bytes;
        this.recipient = recipient;
    }

    public long getBytes() {
        return bytes;
    }

    public String getRecipient() {
        return recipient;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileRetrievedEvent event);
    }
}
