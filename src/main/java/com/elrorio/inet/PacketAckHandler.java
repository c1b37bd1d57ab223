package com.elrorio.inet;

public class PacketAckHandler extends AckHandlerBase
    implements AckListener
{

    private static final MessageCodec2 handlers[] = {
        new WindowAdjustCodec()
    };

    public void handle(DispatchEvent dispatchevent)
    {
        Session session = dispatchevent.getSource();
        session.bind(AckPacket.class, this);
        registerSerializers(session, handlers);
    }

    public void onEvent(AckPacket packet)
    {
        dispatch(packet.getSource(), packet.getSequence());
        packet.setHandled();
    }

    protected void dispatch(Session session, long l)
    {
        (new IndexedEvent(session, l, 8)).dispatch();
    }

}
