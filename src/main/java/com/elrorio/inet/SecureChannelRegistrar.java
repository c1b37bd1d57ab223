package com.elrorio.inet;

/**
 * Answers a data reply that a client sent as a request, in the third version
 * of the file transfer protocol: the server does not support it.
 */
public class SecureChannelRegistrar extends StatusRequestHandler {

    private static final MessageCodec2[] codecs = {new LongBytesCodec(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(LongBytesCommand.class, this);
        registerSerializers(session, codecs);
    }

    @Override
    protected void sendStatus(Session session, long code) {
        new ArgumentsEvent(session, code, 8, "", "").send();
    }
}
