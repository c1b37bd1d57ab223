package com.elrorio.inet;

/**
 * Answers a data reply that a client sent as a request: the server does not
 * support it.
 */
public class UnexpectedDataReplyHandler extends AbstractSessionHandler2 implements LongBytesCommand.Handler {

    private static final MessageCodec2[] codecs = {
        new LongBytesCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(LongBytesCommand.class, this);
        registerSerializers(session, codecs);
    }

    public void onLongBytesCommand(LongBytesCommand command) {
        sendStatus(command.getSession(), command.getId());
        command.setHandled();
    }

    protected void sendStatus(Session session, long code) {
        new IndexedEvent(session, code, 8).send();
    }
}
