package com.elrorio.inet;

/**
 * Answers a status reply that a client sent as a request, in the third
 * version of the file transfer protocol: the server does not support it.
 */
public class UnexpectedStatusReplyV3Handler extends AbstractSessionHandler2 implements ArgumentsEventHandler {

    private static final MessageCodec2[] codecs = {new StatusCodec()};

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(ArgumentsEvent.class, this);
        registerSerializers(session, codecs);
    }

    public void handle(ArgumentsEvent status) {
        new ArgumentsEvent(status.getSession(), status.getId(), 8, "", "").send();
        status.setHandled();
    }
}
