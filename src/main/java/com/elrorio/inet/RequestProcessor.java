/*
 * Carries one remove-directory request as raw path bytes with its request id, and dispatches it to
 * handlers that implement the nested interface.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The request of the file transfer client to remove a directory.
 */
public class RequestProcessor extends AbstractDataCommand {

    /**
     * Handler of {@link RequestProcessor} requests.
     */
    public interface Handler extends EventHandler {
        void onRemoveDirectory(RequestProcessor request);
    }

    private final byte[] data;

    public RequestProcessor(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Decodes the bytes with the platform's default charset, anew on each call.
     */
    public String getPath() {
        return new String(data);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return id + " " + getPath();
    }

    /**
     * Each handler this event is dispatched to must implement Handler, or the cast throws a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onRemoveDirectory(this);
    }
}
