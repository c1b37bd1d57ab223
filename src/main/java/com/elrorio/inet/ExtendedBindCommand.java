package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The request of the file transfer client to resolve a path to its full
 * (canonical) form.
 */
public class ExtendedBindCommand extends AbstractDataCommand {

    /**
     * Handler of {@link ExtendedBindCommand} requests.
     */
    public interface Handler extends EventHandler {
        void onExtendedBind(ExtendedBindCommand request);
    }

    private final byte[] data;

    /**
     * The path is kept as raw bytes; it is decoded only in getPath.
     */
    public ExtendedBindCommand(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * new String(byte[]) decodes with the platform default charset.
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
        // The request id is followed by the decoded path.
        return id + " " + getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onExtendedBind(this);
    }
}
