package com.elrorio.inet;

public class ProbeRequestHandler
        extends AbstractSessionHandler2
        implements ProbeListener
{
    private static final MessageCodec2[] codecs =
        {
            new WindowAdjustCodec()
        };

    public void handle(DispatchEvent event)
    {
        Session session = event.getSource();
        session.bind(IndexedEvent.class, this);
        registerSerializers(session, codecs);
    }

    public void onProbe(IndexedEvent probe)
    {
        sendAck(probe.getSession(), probe.getChannel());
        probe.setHandled();
    }

    protected void sendAck(Session session,
                           long capacity)
    {
        new IndexedEvent(session, capacity, 8).send();
    }
}
