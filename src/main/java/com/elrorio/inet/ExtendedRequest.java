package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A request of the file transfer client for an extension of the protocol: the
 * extension's name and its data.
 */
public class ExtendedRequest extends AbstractDataCommand {

    /**
     * Handler of {@link ExtendedRequest} requests.
     */
    public interface Handler extends EventHandler {
        void onExtendedRequest(ExtendedRequest request);
    }

    private final byte[] name;
    private final byte[] data;

    /**
     * Name and data are raw bytes; neither may be null, but both may be empty.
     */
    public ExtendedRequest(Session session, long id, byte[] name, byte[] data) {
        super(session, id);
        Assert.notNull(name);
        Assert.notNull(data);
        this.name = name;
        this.data = data;
    }

    /**
     * The extension's name is returned as stored, still in bytes.
     */
    public byte[] getExtension() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        // Shows the id and the name, but never the data.
        return id + " " + new String(name);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onExtendedRequest(this);
    }
}
