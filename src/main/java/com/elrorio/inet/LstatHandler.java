/*
 * Serves requests for a path's attributes. On dispatch it binds TextDataMessage to itself and
 * registers the codecs for the request and both replies. Each request is looked up in the
 * session's virtual file system and answered with the attributes or a status code, through the
 * hooks that LstatV3Handler overrides.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.PathNotFoundException;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * Serves the request for the attributes of a path, not following a symbolic link ({@link TextDataMessage}); the virtual file system has no links.
 */
public class LstatHandler extends AbstractSessionHandler2 implements TextDataMessageHandler {

    private static final MessageCodec2[] codecs = {
        new TextDataMessageCodec(),
        new LongPayloadCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(TextDataMessage.class, this);
        registerSerializers(session, codecs);
    }

    public void handle(TextDataMessage request) {
        Session session = request.getSession();
        try {
            VirtualFile file = getRoot(session).getFile(request.getText());
            // A missing file becomes a PathNotFoundException, so it goes through sendFailure like
            // other errors and gets code 2. Any other throwable gets code 4.
            if (!file.exists()) {
                throw new PathNotFoundException();
            }
            sendAttributes(session, request.getId(), new CommandPayload(file.asFileInfo()));
        } catch (Throwable t) {
            sendFailure(session, request.getId(), t);
        } finally {
            // Runs after a reply or a failure alike, so the request is marked handled either way.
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
