package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * The request of the file transfer client for the attributes of an open file.
 */
public class HandleStatRequest extends AbstractDataCommand {

    /**
     * Handler of {@link HandleStatRequest} requests.
     */
    public interface Handler extends EventHandler {
        void onHandleStat(HandleStatRequest request);
    }

    private final byte[] data;

    /**
     * The handle must not be null.
     */
    public HandleStatRequest(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    /** The handle of the open file. */
    public byte[] getData() {
        return data;
    }

    /**
     * The simple class name, for logging with getParametersString.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * The request id, then the handle in hex.
     */
    @Override
    public String getParametersString() {
        return id + " " + new HexFormat().format(data);
    }

    /**
     * Every handler bound for this request must implement Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onHandleStat(this);
    }
}
