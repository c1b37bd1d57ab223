package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Serves the request to set the attributes of a file named by its path in
 * the first version of the file transfer protocol.
 */
public class SetstatHandler extends SetstatHandlerBase {

    /**
     * The request codec reads the path and attributes. StatusCodeCodec writes the IndexedEvent
     * replies, with empty message and language fields.
     */
    private static final MessageCodec2[] codecs = {
        new SetstatRequestCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(ChannelDataEvent.class, this);
        registerSerializers(session, codecs);
    }

    protected void replySuccess(Session session, long requestId) {
        // Status 0 means success.
        new IndexedEvent(session, requestId, 0).send();
    }

    protected void replyFailure(Session session, long requestId, Throwable error) {
        // A HandleException gets status 3, and every other failure gets status 4.
        new IndexedEvent(session, requestId, error instanceof HandleException ? 3 : 4).send();
    }
}
