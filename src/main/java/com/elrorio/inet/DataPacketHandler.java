/*
 * When a DispatchEvent arrives, binds itself on that session as the handler for
 * BinaryChannelPacket and registers the data and status codecs. Each packet is then answered
 * through sendAck with an IndexedEvent carrying the packet id and 8, and is marked handled.
 */
package com.elrorio.inet;

public class DataPacketHandler
        extends AbstractSessionHandler2
        implements ChannelDataEventHandler
{
    private static final MessageCodec2[] codecs =
        {
            new DataPacketCodec(),
            new StatusCodeCodec()
        };

    public void handle(DispatchEvent event)
    {
        Session session = event.getSource();
        session.bind(BinaryChannelPacket.class, this);
        registerSerializers(session, codecs);
    }

    public void handle(BinaryChannelPacket packet)
    {
        sendAck(packet.getSession(), packet.getId());
        // Marked handled only after the IndexedEvent has been sent.
        packet.setHandled();
    }

    protected void sendAck(Session session,
                           long capacity)
    {
        new IndexedEvent(session, capacity, 8).send();
    }
}
