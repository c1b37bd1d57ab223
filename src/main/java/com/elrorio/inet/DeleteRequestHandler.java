/*
 * When a session is dispatched, binds this handler as the RequestProcessor handler and registers
 * two codecs on it. Each directory removal request then resolves the path and checks that it is a
 * directory. It dispatches one event before deleting and sends a status reply, then dispatches a
 * second event. The request is marked handled whatever the outcome.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileRenameRequest;
import com.elrorio.inet.vfs.FlagEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;

import java.io.IOException;

/**
 * Serves the request to remove a directory ({@link RequestProcessor}): the
 * removal asks the same permission as the removal of a file.
 */
public class DeleteRequestHandler extends AbstractSessionHandler2 implements RequestProcessor.Handler {

    private static final MessageCodec2[] codecs = {
        new LongBytesCodec2(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(RequestProcessor.class, this);
        registerSerializers(session, codecs);
    }

    public void onRemoveDirectory(RequestProcessor request) {
        Session session = request.getSession();
        try {
            VirtualFile directory = getRoot(session).getFile(request.getPath());
            // A path that resolves to something other than a directory throws an IOException,
            // which the catch turns into error status 4 instead of a deletion.
            if (!directory.isDirectory()) {
                throw new IOException();
            }
            // This is dispatched before delete, so a throw from it reaches the catch before
            // anything is removed.
            new FileRenameRequest(session, getAccount(session), directory).dispatch();
            directory.delete(false);
            sendStatus(session, request.getId());
            new FlagEvent(session, getAccount(session), directory, true, true).dispatch();
        } catch (Throwable t) {
            sendError(session, request.getId(), t);
        } finally {
            // Runs on success and on failure alike, so a request is never left unhandled.
            request.setHandled();
        }
    }

    protected void sendStatus(Session session, long requestId) {
        new IndexedEvent(session, requestId, 0).send();
    }

    protected void sendError(Session session, long requestId, Throwable e) {
        // A HandleException maps to code 3 and any other throwable to 4; success sends 0 through
        // sendStatus.
        new IndexedEvent(session, requestId, e instanceof HandleException ? 3 : 4).send();
    }
}
