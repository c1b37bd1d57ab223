/*
 * Serves the request for the attributes of an open file on one session. handle binds
 * HandleStatRequest to this handler and registers the codecs for the request, the attributes reply
 * and the status reply. onHandleStat then resolves the handle to its channel and answers.
 */
package com.elrorio.inet;

/**
 * Serves the request for the attributes of an open file
 * ({@link HandleStatRequest}): answers with the attributes of the handle's file.
 */
public class FstatHandler extends AbstractSessionHandler2 implements HandleStatRequest.Handler {

    private static final MessageCodec2[] codecs = {
        new HandleStatRequestCodec(),
        new LongPayloadCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(HandleStatRequest.class, this);
        registerSerializers(session, codecs);
    }

    public void onHandleStat(HandleStatRequest request) {
        Session session = request.getSession();
        try {
            // FindRequest.dispatch throws if no handler knows the handle, and the cast fails if
            // the handler found is not a file channel. Either way the catch below sends a failure.
            VfsFileChannel channel = (VfsFileChannel) new FindRequest(session, request.getData()).dispatch().getHandler();
            sendAttributes(session, request.getId(), new CommandPayload(channel.getFile().asFileInfo()));
        } catch (Throwable t) {
            // Every error is reported as status 4; subclasses change only how that failure is
            // sent.
            sendFailure(session, request.getId());
        } finally {
            // Runs on both paths, so the request counts as handled even when the reply is a
            // failure.
            request.setHandled();
        }
    }

    protected void sendAttributes(Session session, long requestId, CommandPayload attributes) {
        new LongPayloadCommand(session, requestId, attributes).send();
    }

    protected void sendFailure(Session session, long requestId) {
        new IndexedEvent(session, requestId, 4).send();
    }
}
