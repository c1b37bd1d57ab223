/*
 * Deletes a file for a session request. handle binds this object to BytesEvent on the session and
 * registers two codecs, and each later BytesEvent's text is resolved against the session root. A
 * directory is refused with code 4 and left in place. A file must pass a check through
 * FileRenameRequest, is then deleted and acknowledged with code 0, and a FlagEvent announces the
 * change. Any throwable becomes code 3 if it is a HandleException and code 4 otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileRenameRequest;
import com.elrorio.inet.vfs.FlagEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class RemoveHandler extends AbstractSessionHandler2 implements BytesEventHandler {

    public void handle(DispatchEvent evt) {
        Session session = evt.getSource();
        session.bind(BytesEvent.class, this);
        registerSerializers(session, handlers);
    }

    public void onBytes(BytesEvent req) {
        Session session = req.getSession();
        try {
            VirtualFile file = getRoot(session).getFile(req.getText());

            // null is passed as the cause, so a directory always gets code 4.
            if (file.isDirectory()) {
                notifyFailure(session, req.getId(), null);
            } else {
                // The check runs before delete, so if it throws, the file stays in place and the
                // catch reports the failure.
                verifyDelete(session, file);
                file.delete(false);
                // The success reply is sent before FlagEvent; if that dispatch throws, the catch
                // sends a failure for the same id after the success.
                notifySuccess(session, req.getId());
                new FlagEvent(session, getAccount(session), file, false, true).dispatch();
            }

        } catch (Throwable e) {
            notifyFailure(session, req.getId(), e);
        } finally {
            // In finally, so it runs once the try block is entered, whatever the outcome.
            req.setHandled();
        }
    }

    protected void verifyDelete(Session session, VirtualFile file) throws PermissionException {
        new FileRenameRequest(session, getAccount(session), file).dispatch();
    }

    protected void notifySuccess(Session session, long requestId) {
        new IndexedEvent(session, requestId, 0).dispatch();
    }

    protected void notifyFailure(Session session, long requestId, Throwable e) {
        // e.g. a null cause or a runtime error from getFile gives code 4.
        if (e instanceof HandleException) {
            new IndexedEvent(session, requestId, 3).dispatch();
        } else {
            new IndexedEvent(session, requestId, 4).dispatch();
        }
    }

    private static final MessageCodec2[] handlers = {new LongBytesMessageCodec2(), new StatusCodeCodec()};

}
