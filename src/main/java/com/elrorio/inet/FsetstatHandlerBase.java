package com.elrorio.inet;

/**
 * Serves the request to set the attributes of an open file named by its
 * handle ({@link KeyedDataEvent}): of the attributes, the file system keeps
 * the modification time. The subclass binds the request and sends the replies.
 */
public abstract class FsetstatHandlerBase extends AbstractSessionHandler2 implements KeyedDataEventHandler {

    /**
     * Every request gets exactly one reply, success or failure, and is then marked handled.
     */
    public void handle(KeyedDataEvent event) {
        Session session = event.getSession();

        try {
            // Throws HandleException when no handler knows the handle, and ClassCastException when
            // the handler is not a VfsFileChannel; both are answered as failures.
            VfsFileChannel channel = (VfsFileChannel) new FindRequest(session, event.getData()).dispatch().getHandler();
            CommandPayload attributes = event.getKeyInfo();

            // Only the modification time is applied. Other attributes are ignored, yet the reply
            // is still success.
            if (attributes.has(CommandPayload.ACMODTIME)) {
                // Seconds on the wire, milliseconds for the file: 60 becomes 60000.
                channel.getFile().setModificationTime(attributes.getModificationTime() * 1000L);
            }

            replySuccess(session, event.getId());
        } catch (Throwable t) {
            // Any Throwable, even one from replySuccess, ends in a failure reply.
            replyFailure(session, event.getId(), t);
        } finally {
            // Runs even when sending the reply throws.
            event.setHandled();
        }
    }

    protected abstract void replySuccess(Session session, long requestId);

    protected abstract void replyFailure(Session session, long requestId, Throwable error);
}
