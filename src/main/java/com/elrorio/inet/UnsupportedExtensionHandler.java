package com.elrorio.inet;

/**
 * Answers a request for an extension of the protocol: the server supports none.
 */
public class UnsupportedExtensionHandler extends AbstractSessionHandler2 implements ExtendedRequest.Handler {

    private static final MessageCodec2[] codecs = {
        new ExtendedRequestCodec(),
        new StatusCodeCodec()
    };

    /**
     * Binds this handler to extended requests on the session and registers the codecs its replies
     * are written with.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(ExtendedRequest.class, this);
        registerSerializers(session, codecs);
    }

    /**
     * Every extended request is answered with status 8, then marked handled.
     */
    public void onExtendedRequest(ExtendedRequest request) {
        sendUnsupported(request.getSession(), request.getId());
        request.setHandled();
    }

    /**
     * Subclasses override this to send the same status in their protocol version's reply format.
     */
    protected void sendUnsupported(Session session, long requestId) {
        new IndexedEvent(session, requestId, 8).send();
    }
}
