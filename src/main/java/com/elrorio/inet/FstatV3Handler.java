package com.elrorio.inet;

/**
 * Serves the request for the attributes of an open file in the third version
 * of the file transfer protocol.
 */
public class FstatV3Handler extends FstatHandler {

    /**
     * Like the parent's codecs, but with StatusCodec in place of StatusCodeCodec.
     */
    private static final MessageCodec2[] codecs = {new HandleStatRequestCodec(), new LongPayloadCodec(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(HandleStatRequest.class, this);
        registerSerializers(session, codecs);
    }

    /**
     * The same status 4 as the parent, sent as an ArgumentsEvent with two text fields.
     */
    @Override
    protected void sendFailure(Session session, long requestId) {
        new ArgumentsEvent(session, requestId, 4, "", "").send();
    }
}
