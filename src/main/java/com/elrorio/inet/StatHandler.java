/*
 * Serves requests for a path's attributes: handle binds BytesEvent2 to this handler and registers
 * its codecs on the session; each request resolves the path under the session's root and replies
 * with the file's attributes, or, on any error, with a status code through sendFailure, which
 * subclasses override.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.PathNotFoundException;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * Serves the request for the attributes of a path ({@link BytesEvent2}): answers with the attributes of the file.
 */
public class StatHandler extends AbstractSessionHandler2 implements BytesEvent2Handler {

    private static final MessageCodec2[] codecs = {
        new BytesEvent2Codec(),
        new LongPayloadCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(BytesEvent2.class, this);
        registerSerializers(session, codecs);
    }

    public void handleBytesEvent2(BytesEvent2 request) {
        Session session = request.getSession();
        try {
            VirtualFile file = getRoot(session).getFile(request.getText());
            // A missing file is raised as PathNotFoundException so that sendFailure answers with
            // code 2 rather than the generic 4.
            if (!file.exists()) {
                throw new PathNotFoundException();
            }
            sendAttributes(session, request.getId(), new CommandPayload(file.asFileInfo()));
        } catch (Throwable t) {
            sendFailure(session, request.getId(), t);
        } finally {
            // Runs after either reply, so every request ends marked handled.
            request.setHandled();
        }
    }

    protected void sendAttributes(Session session, long requestId, CommandPayload attributes) {
        new LongPayloadCommand(session, requestId, attributes).send();
    }

    protected void sendFailure(Session session, long requestId, Throwable error) {
        new IndexedEvent(session, requestId, error instanceof PathNotFoundException ? 2 : 4).send();
    }
}
