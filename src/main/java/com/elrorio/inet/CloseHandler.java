/*
 * Binds itself to HexDataEvent on a session in handle and registers two codecs there, so handle
 * must run before any event arrives. Each event then looks up a bound handler for the event's data
 * through FindRequest, unbinds it if one is found, and answers the request id with an IndexedEvent
 * of code 0.
 */
package com.elrorio.inet;

public class CloseHandler extends AbstractSessionHandler2 implements StartListener {

    public void handle(DispatchEvent evt) {
        Session session = evt.getSource();
        session.bind(HexDataEvent.class, this);
        registerSerializers(session, handlers);
    }

    public void onConnect(HexDataEvent evt) {
        Session session = evt.getSession();
        byte[] data = evt.getData();
        BoundEventHandler handler = new FindRequest(session, data).dispatch().getHandler();

        // With no handler found, the code 0 reply and setHandled still follow.
        if (handler != null) {
            handler.unbind();
        }
        fireEvent(session, evt.getId());
        evt.setHandled();
    }

    protected void fireEvent(Session session, long requestId) {
        new IndexedEvent(session, requestId, 0).dispatch();
    }

    /**
     * Shared by every instance; each session gets the same array in registerSerializers.
     */
    private static final MessageCodec2[] handlers = {new CloseRequestCodec(), new StatusCodeCodec()};

}
