package com.elrorio.inet;

public class ConnectionHandler extends AbstractSessionHandler2 implements StartListener {

    public void handle(DispatchEvent evt) {
        Session session = evt.getSource();
        session.bind(HexPayloadEvent.class, this);
        registerSerializers(session, handlers);
    }

    public void onConnect(HexPayloadEvent evt) {
        Session session = evt.getSource();
        byte[] data = evt.getData();
        BoundEventHandler handler = new FindRequest(session, data).dispatch().getHandler();

        if (handler != null) {
            handler.unbind();
        }
        fireEvent(session, evt.getRequestId());
        evt.setHandled();
    }

    protected void fireEvent(Session session, long requestId) {
        new IndexedEvent(session, requestId, 0).dispatch();
    }

    private static final MessageCodec2[] handlers = {new ConnectStep(), new WindowAdjustCodec()};

}
