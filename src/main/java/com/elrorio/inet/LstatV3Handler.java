package com.elrorio.inet;

import com.elrorio.inet.vfs.PathNotFoundException;

/**
 * Serves the request for the attributes of a path, not following a symbolic link, in the third version of the file transfer protocol.
 */
public class LstatV3Handler extends LstatHandler {

    /**
     * One array of codecs serves every session this handler is bound to.
     */
    private static final MessageCodec2[] codecs = {new TextDataMessageCodec(), new LongPayloadCodec(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        // Binding comes before registering the serializers.
        session.bind(TextDataMessage.class, this);
        registerSerializers(session, codecs);
    }

    @Override
    protected void sendFailure(Session session, long requestId, Throwable error) {
        // A missing path gets status 2 and any other failure status 4; the two strings are sent
        // empty.
        new ArgumentsEvent(session, requestId, error instanceof PathNotFoundException ? 2 : 4, "", "").send();
    }
}
