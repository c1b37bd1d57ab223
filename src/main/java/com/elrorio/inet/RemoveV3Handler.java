package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Serves the request to remove a file in the third version of the file
 * transfer protocol, whose status replies carry a message and a language.
 */
public class RemoveV3Handler extends RemoveHandler {

    private static final MessageCodec2[] codecs = {new LongBytesMessageCodec2(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(BytesEvent.class, this);
        // Registers the codecs of this class, with StatusCodec for message and language.
        registerSerializers(session, codecs);
    }

    @Override
    protected void notifySuccess(Session session, long requestId) {
        new ArgumentsEvent(session, requestId, 0, "", "").send();
    }

    @Override
    protected void notifyFailure(Session session, long requestId, Throwable e) {
        // Status 3 for a HandleException and 4 otherwise, as in the base class, with empty message
        // and language.
        new ArgumentsEvent(session, requestId, e instanceof HandleException ? 3 : 4, "", "").send();
    }
}
