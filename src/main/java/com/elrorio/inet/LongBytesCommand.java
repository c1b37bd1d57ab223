/*
 * File transfer reply that holds a request id and the bytes read for it. On dispatch, accept casts
 * the bound handler to LongBytesCommand.Handler and passes this command to it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * File transfer reply that carries the data read for a request.
 */
public final class LongBytesCommand extends AbstractDataCommand
{
    /**
     * Handler of {@link LongBytesCommand} commands.
     */
    public interface Handler extends EventHandler
    {
        void onLongBytesCommand(LongBytesCommand command);
    }

    private final byte[] data;

    public LongBytesCommand(Session session, long id, byte[] data)
    {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString()
    {
        // Lists every byte as a signed decimal, so data {1, -1} shows as "[1, -1]". A large read
        // gives a long string.
        return String.valueOf(java.util.Arrays.toString(data));
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onLongBytesCommand(this);
    }
}
