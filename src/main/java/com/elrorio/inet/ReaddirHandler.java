/*
 * On a dispatch event the handler binds itself to the session's directory read requests and
 * registers the codecs for its replies. Each request finds the open channel by its handle and
 * reads one batch of entries. It sends that batch, or a status once the listing is done or
 * anything fails.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * Serves the request to read an open directory ({@link LongBytesMessage}: its
 * handle): answers with the directory's entries, then with the end of the
 * listing.
 */
public class ReaddirHandler extends AbstractSessionHandler2 implements BinaryRequestHandler {

    private static final MessageCodec2[] codecs = {
        new LongBytesMessageCodec(),
        new SegmentedMessageCodec(),
        new StatusCodeCodec()
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(LongBytesMessage.class, this);
        registerSerializers(session, codecs);
    }

    public void handle(LongBytesMessage request) {
        Session session = request.getSession();
        try {
            // A handle that names a channel of another kind makes the cast throw, and the catch
            // below turns that into the failure status.
            VfsDirectoryChannel channel = (VfsDirectoryChannel) new FindRequest(session, request.getData()).dispatch().getHandler();
            FileInfo[] entries = channel.read();

            // Only null ends the listing; an empty array still goes out as a name reply with zero
            // entries.
            if (entries == null) {
                sendEnd(session, request.getId());
            } else {
                FileRecord[] records = new FileRecord[entries.length];
                for (int i = 0; i < entries.length; i++) {
                    records[i] = new FileRecord(entries[i]);
                }
                new ArrayEvent(session, request.getId(), records).send();
            }
        } catch (Throwable t) {
            sendFailure(session, request.getId());
        } finally {
            // Runs on every path, so the request is marked handled even after a failure.
            request.setHandled();
        }
    }

    /** Answers the request once all entries were read. */
    protected void sendEnd(Session session, long requestId) {
        new IndexedEvent(session, requestId, 1).send();
    }

    protected void sendFailure(Session session, long requestId) {
        new IndexedEvent(session, requestId, 4).send();
    }
}
