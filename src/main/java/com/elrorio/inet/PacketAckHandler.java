/*
 * On session dispatch, binds itself to IndexedEvent and registers a StatusCodeCodec; each
 * IndexedEvent is answered with a new IndexedEvent for the same session and id, third argument 8,
 * before being marked handled.
 */
package com.elrorio.inet;

public class PacketAckHandler extends AbstractSessionHandler2
    implements IndexedHandler
{

    private static final MessageCodec2 handlers[] = {
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent dispatchevent)
    {
        Session session = dispatchevent.getSource();
        session.bind(IndexedEvent.class, this);
        registerSerializers(session, handlers);
    }

    public void handle(IndexedEvent packet)
    {
        dispatch(packet.getSession(), packet.getId());
        packet.setHandled();
    }

    protected void dispatch(Session session, long l)
    {
        (new IndexedEvent(session, l, 8)).dispatch();
    }

}
