package com.elrorio.inet;

import com.elrorio.inet.vfs.PathNotFoundException;

/**
 * Serves the request for the attributes of a path in the third version of the file transfer protocol.
 */
public class StatV3Handler extends StatHandler {

    /**
     * This is the same set as StatHandler's, except StatusCodec, whose replies carry message and
     * language fields.
     */
    private static final MessageCodec2[] codecs = {new BytesEvent2Codec(), new LongPayloadCodec(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(BytesEvent2.class, this);
        // This registers this class's codecs in place of those of StatHandler.
        registerSerializers(session, codecs);
    }

    @Override
    protected void sendFailure(Session session, long requestId, Throwable error) {
        // The status codes match StatHandler, and the message and language tag are left empty.
        new ArgumentsEvent(session, requestId, error instanceof PathNotFoundException ? 2 : 4, "", "").send();
    }
}
