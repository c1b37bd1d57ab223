package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Serves the request to resolve a path ({@link ExtendedBindCommand}): answers
 * with one name, the full path of the file in the session's file system.
 */
public class RealpathHandler extends AbstractSessionHandler2 implements ExtendedBindCommand.Handler {

    private static final MessageCodec2[] codecs = {
        new ExtendedMessageCodec(),
        new SegmentedMessageCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(ExtendedBindCommand.class, this);
        registerSerializers(session, codecs);
    }

    public void onExtendedBind(ExtendedBindCommand request) {
        Session session = request.getSession();
        try {
            // The path is resolved against the session's root.
            VirtualFile file = getRoot(session).getFile(request.getPath());
            byte[] path = file.getInternalPath().getBytes();
            // The same bytes serve as name and long name; every attribute field is zero.
            FileRecord record = new FileRecord(path, path, new CommandPayload(0, 0, 0, 0, 0, 0, 0));
            new ArrayEvent(session, request.getId(), new FileRecord[] {record}).send();
        } catch (Throwable t) {
            // Any error, an unresolved path included, is answered with status 4.
            register(session, request.getId());
        } finally {
            // The request is marked handled in every case.
            request.setHandled();
        }
    }

    /** Answers a request that failed. */
    protected void register(Session session, long requestId) {
        new IndexedEvent(session, requestId, 4).send();
    }
}
