package com.elrorio.inet;

/**
 * Answers a request for an extension of the protocol in the third version of
 * the file transfer protocol: the server supports none.
 */
public class UnsupportedExtensionV3Handler extends UnsupportedExtensionHandler {

    private static final MessageCodec2[] codecs = {new ExtendedRequestCodec(), new StatusCodec()};

    /**
     * Registers this class's own codec list: the superclass's list is private and cannot be
     * reached from here.
     */
    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(ExtendedRequest.class, this);
        registerSerializers(session, codecs);
    }

    /**
     * Same status 8 as the superclass, sent as an ArgumentsEvent with two empty strings.
     */
    @Override
    protected void sendUnsupported(Session session, long requestId) {
        new ArgumentsEvent(session, requestId, 8, "", "").send();
    }
}
