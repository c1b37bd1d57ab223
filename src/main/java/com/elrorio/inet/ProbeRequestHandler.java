/*
 * When a DispatchEvent arrives, binds itself on that session as the handler for IndexedEvent and
 * registers the status codec. Each IndexedEvent is answered through sendAck with a new
 * IndexedEvent carrying the same id and 8, and is then marked handled.
 */
package com.elrorio.inet;

public class ProbeRequestHandler
        extends AbstractSessionHandler2
        implements IndexedHandler
{
    private static final MessageCodec2[] codecs =
        {
            new StatusCodeCodec()
        };

    public void handle(DispatchEvent event)
    {
        Session session = event.getSource();
        session.bind(IndexedEvent.class, this);
        registerSerializers(session, codecs);
    }

    public void handle(IndexedEvent probe)
    {
        sendAck(probe.getSession(), probe.getId());
        probe.setHandled();
    }

    protected void sendAck(Session session,
                           long capacity)
    {
        new IndexedEvent(session, capacity, 8).send();
    }
}
