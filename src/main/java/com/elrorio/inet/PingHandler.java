package com.elrorio.inet;

/**
 * Answers a handle reply that a client sent as a request, in the third
 * version of the file transfer protocol: the server does not support it.
 */
public class PingHandler extends DataPacketHandler {

    private static final MessageCodec2[] codecs = {new DataPacketCodec(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(BinaryChannelPacket.class, this);
        registerSerializers(session, codecs);
    }

    @Override
    protected void sendAck(Session session, long capacity) {
        new ArgumentsEvent(session, capacity, 8, "", "").send();
    }
}
