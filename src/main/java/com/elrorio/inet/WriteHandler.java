package com.elrorio.inet;

/**
 * Serves the request to write a block to an open file ({@link DataRangeCommand}:
 * handle, offset, data): the handle's {@link VfsFileChannel} writes it.
 */
public class WriteHandler extends AbstractSessionHandler2 implements DataRangeCommandListener {

    private static final MessageCodec2[] codecs = {
        new ResultPacketCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(DataRangeCommand.class, this);
        registerSerializers(session, codecs);
    }

    /**
     * The request's data is the handle, which the lookup turns into its VfsFileChannel. The extra
     * bytes are the block written at the offset.
     */
    public void handle(DataRangeCommand request) {
        Session session = request.getSession();
        try {
            VfsFileChannel channel = (VfsFileChannel) new FindRequest(session, request.getData()).dispatch().getHandler();
            channel.write(request.getOffset(), request.getExtra());
            sendSuccess(session, request.getId());
        } catch (Throwable t) {
            // Any Throwable, including a handle whose lookup gives no VfsFileChannel, is answered
            // with status 4 instead of propagating.
            sendFailure(session, request.getId());
        } finally {
            // Runs after success and failure alike, so every request ends marked handled.
            request.setHandled();
        }
    }

    /**
     * Status 0. Subclasses override this to change the reply format.
     */
    protected void sendSuccess(Session session, long requestId) {
        new IndexedEvent(session, requestId, 0).send();
    }

    protected void sendFailure(Session session, long requestId) {
        new IndexedEvent(session, requestId, 4).send();
    }
}
