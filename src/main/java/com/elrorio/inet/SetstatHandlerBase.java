package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Serves the request to set the attributes of a file named by its path
 * ({@link ChannelDataEvent}): of the attributes, the file system keeps the
 * modification time. The subclass binds the request and sends the replies.
 */
public abstract class SetstatHandlerBase extends AbstractSessionHandler2 implements ChannelDataHandler {

    public void onChannelData(ChannelDataEvent event) {
        Session session = event.getSession();

        try {
            VirtualFile file = getRoot(session).getFile(event.getDecodedData());
            CommandPayload attributes = event.getTarget();

            // Of the payload's attributes, only the modification time is applied and the rest are
            // ignored.
            if (attributes.has(CommandPayload.ACMODTIME)) {
                // The payload holds seconds and the file takes milliseconds, so 1700 becomes
                // 1700000. Multiplying by 1000L makes the product a long.
                file.setModificationTime(attributes.getModificationTime() * 1000L);
            }

            replySuccess(session, event.getId());
        } catch (Throwable t) {
            replyFailure(session, event.getId(), t);
        } finally {
            // The event is marked handled even if sending the reply throws.
            event.setHandled();
        }
    }

    protected abstract void replySuccess(Session session, long requestId);

    protected abstract void replyFailure(Session session, long requestId, Throwable error);
}
