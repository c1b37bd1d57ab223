package com.elrorio.inet;

/**
 * Serves the request to read an open directory in the third version of the
 * file transfer protocol, whose status replies carry a message and a language.
 */
public class ReaddirV3Handler extends ReaddirHandler {

    /**
     * As the base codecs, but with StatusCodec, whose replies carry a message and a language.
     */
    private static final MessageCodec2[] codecs = {
        new LongBytesMessageCodec(),
        new SegmentedMessageCodec(),
        new StatusCodec()
    };

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(LongBytesMessage.class, this);
        // Registers the codecs of this class; the base class keeps its own in a private field.
        registerSerializers(session, codecs);
    }

    @Override
    protected void sendEnd(Session session, long requestId) {
        // Status 1 as in the base class, with empty message and language.
        new ArgumentsEvent(session, requestId, 1, "", "").send();
    }

    @Override
    protected void sendFailure(Session session, long requestId) {
        // Status 4 as in the base class, with empty message and language.
        new ArgumentsEvent(session, requestId, 4, "", "").send();
    }
}
