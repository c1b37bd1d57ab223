package com.elrorio.inet;

/**
 * Serves the request to close a handle in the third version of the file
 * transfer protocol, whose status replies carry a message and a language.
 */
public class CloseV3Handler extends CloseHandler {

    /**
     * This version's status codec replaces the base one, so replies carry a message and a
     * language.
     */
    private static final MessageCodec2[] codecs = {new CloseRequestCodec(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(HexDataEvent.class, this);
        registerSerializers(session, codecs);
    }

    @Override
    protected void fireEvent(Session session, long requestId) {
        // Same reply as the base, with an empty message and an empty language tag.
        new ArgumentsEvent(session, requestId, 0, "", "").send();
    }
}
