package com.elrorio.inet;

/**
 * Answers a name reply that a client sent as a request: the server does not
 * support it.
 */
public class UnexpectedNameReplyHandler extends AbstractSessionHandler2 implements ArrayEventHandler {

    private static final MessageCodec2[] codecs = {
        new SegmentedMessageCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(ArrayEvent.class, this);
        registerSerializers(session, codecs);
    }

    public void onArrayEvent(ArrayEvent event) {
        sendAcknowledgement(event.getSession(), event.getId());
        event.setHandled();
    }

    protected void sendAcknowledgement(Session session, long seqNo) {
        new IndexedEvent(session, seqNo, 8).send();
    }
}
