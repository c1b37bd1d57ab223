/*
 * Command carrying one non-null word, shown as-is in its parameters string. Dispatch casts the
 * handler to the nested Handler and calls onSetMode, whatever the word holds.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command with one word argument (e.g. a transfer mode).
 */
public final class EventMessage extends Command
{
    /**
     * Handler of {@link EventMessage} commands.
     */
    public interface Handler extends EventHandler
    {
        void onSetMode(EventMessage message);
    }

    private final String value;

    public EventMessage(Session session, String value)
    {
        super(session);
        // Null is refused here, so getParametersString never returns null.
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString()
    {
        return value;
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onSetMode(this);
    }
}
