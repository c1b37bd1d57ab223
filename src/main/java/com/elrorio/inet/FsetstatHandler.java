package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Serves the request to set the attributes of an open file in the first
 * version of the file transfer protocol.
 */
public class FsetstatHandler extends FsetstatHandlerBase {

    /**
     * One set of codecs for every session, registered by handle.
     */
    private static final MessageCodec2[] codecs = {
        new KeyedDataCodec(),
        new StatusCodeCodec()
    };

    /**
     * Binds the request to this handler and registers the request and status codecs on the
     * session.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(KeyedDataEvent.class, this);
        registerSerializers(session, codecs);
    }

    protected void replySuccess(Session session, long requestId) {
        new IndexedEvent(session, requestId, 0).send();
    }

    /**
     * Status 3 for a PermissionException. Any other error, of whatever kind, gives 4.
     */
    protected void replyFailure(Session session, long requestId, Throwable error) {
        new IndexedEvent(session, requestId, error instanceof PermissionException ? 3 : 4).send();
    }
}
