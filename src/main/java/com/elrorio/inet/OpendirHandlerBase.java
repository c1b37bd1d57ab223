package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * Serves the request to open a directory ({@link BinaryMessage}: its path):
 * lists it in the session's file system and answers with the handle of a
 * {@link VfsDirectoryChannel}. The subclass binds the request and sends the
 * replies of a path that is no directory and of a failure.
 */
public abstract class OpendirHandlerBase extends AbstractSessionHandler2 implements BinaryMessageHandler {

    public void onBinaryMessage(BinaryMessage request) {
        Session session = request.getSession();
        // Every failure below, including one during handle assignment, goes to onSessionError, so
        // each request gets one reply.
        try {
            FileSystem fileSystem = getRoot(session);
            VirtualFile directory = fileSystem.getFile(request.getPayloadString());

            if (!directory.isDirectory()) {
                onSessionStart(session, request.getId());
            } else {
                VfsDirectoryChannel channel = new VfsDirectoryChannel(session, directory, fileSystem.listFiles(directory));
                // The reply carries the handle that the dispatched SequenceAssignEvent returns for
                // the new channel.
                byte[] handle = new SequenceAssignEvent(session, channel).dispatch().getResponse();
                new BinaryChannelPacket(session, request.getId(), handle).send();
            }
        } catch (Throwable t) {
            onSessionError(session, request.getId(), t);
        } finally {
            // Runs even when onSessionError throws, so the request is always marked handled.
            request.setHandled();
        }
    }

    /** Answers a request whose path is no directory. */
    protected abstract void onSessionStart(Session session, long id);

    /** Answers a request that failed. */
    protected abstract void onSessionError(Session session, long id, Throwable e);
}
