/*
 * Handles a rename request on a session: source and destination paths in, a numeric status out.
 * `handle` binds this handler to `CredentialEvent` and registers the request and status codecs.
 * `onCredential` resolves both paths under the session's root file system, dispatches a permission
 * event, renames, replies with status 0, then dispatches a follow-up event. Any throwable goes to
 * `sendFailure`, and the event is marked handled in every case. Subclasses can override the
 * permission check and both reply methods.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.TargetEvent;
import com.elrorio.inet.vfs.TargetEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

public class RenameHandler
		extends AbstractSessionHandler2
		implements ProtocolHandler {
    // fields --------------------------------------------------------
    private static final MessageCodec2[] codecs =
            new MessageCodec2[]
                    {
                            //0
                            new RenameRequestCodec(),
                            //1
                            new StatusCodeCodec()};


    // operations ----------------------------------------------------
    public void handle(DispatchEvent event) {
        Session session =
                event.getSource();

        session.bind(CredentialEvent.class, this);

        registerSerializers(session, codecs);
    }

    public void onCredential(CredentialEvent event) {
        Session session =
                event.getSession();

        try {
            FileSystem fileSystem =
                    getRoot(session);

            // The event's `getUser` value is the source path and `getPassword` is the destination
            // path.
            VirtualFile srcFile =
                    fileSystem.getFile(event.getUser());

            VirtualFile destFile =
                    fileSystem.getFile(event.getPassword());

            // Must run before `rename`: when the dispatched event throws, the rename is skipped
            // and the failure status is sent.
            checkRenamePermission(session, srcFile, destFile);

            srcFile.rename(destFile);

            sendSuccess(session, event.getId());

            // The follow-up event is sent only after the success reply has gone out.
            new TargetEvent2(
                    session, getAccount(session), srcFile, destFile, true).dispatch();
        } catch (Throwable t) {
            // Catching `Throwable` means errors as well as exceptions become a failure status.
            sendFailure(session, event.getId(), t);
        } finally {
            // Marked handled on both the success path and the failure path.
            event.setHandled();
        }
    }

    protected void checkRenamePermission(Session session, VirtualFile srcFile, VirtualFile destFile)
            throws PermissionException {
        // Permission is decided by whoever handles the dispatched `TargetEvent`; this method adds
        // no check of its own.
        new TargetEvent(session, getAccount(session), srcFile, destFile).dispatch();
    }

    protected void sendSuccess(Session session, long requestId) {
        new IndexedEvent(session, requestId, 0).send();
    }

    protected void sendFailure(Session session, long requestId, Throwable cause) {
        // `SecurityException` and its subclasses give status 3; every other throwable gives status
        // 4.
        if (cause instanceof SecurityException)
            new IndexedEvent(session, requestId, 3).send();
        else
            new IndexedEvent(session, requestId, 4).send();
    }
}
