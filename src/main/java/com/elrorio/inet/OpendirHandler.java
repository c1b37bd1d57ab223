/*
 * Binds the open-directory request of the first protocol version to the base class's listing logic
 * and supplies its non-directory and failure replies as indexed events that carry the request id.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Serves the request to open a directory in the first version of the file
 * transfer protocol.
 */
public class OpendirHandler extends OpendirHandlerBase {

    private static final MessageCodec2[] codecs = {
        new OpendirRequestCodec(),
        new DataPacketCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(BinaryMessage.class, this);
        registerSerializers(session, codecs);
    }

    protected void onSessionStart(Session session, long id) {
        new IndexedEvent(session, id, 2).send();
    }

    protected void onSessionError(Session session, long id, Throwable e) {
        // A HandleException is answered with code 3 and any other throwable with code 4, while a
        // non-directory path gets code 2.
        if (e instanceof HandleException) {
            new IndexedEvent(session, id, 3).send();
        } else {
            new IndexedEvent(session, id, 4).send();
        }
    }
}
