/*
 * Protocol command that carries one long number and is handed on dispatch to a
 * LongCommand.Handler. getName gives the class's simple name and getParametersString gives the
 * number.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Command with a number argument.
 */
public final class LongCommand extends com.elrorio.inet.protocol.Command
{
    /**
     * Handler of {@link LongCommand} commands.
     */
    public interface Handler extends EventHandler
    {
        void onLongCommand(LongCommand command);
    }

    private final long value;

    public LongCommand(Session session, long value)
    {
        super(session);
        this.value = value;
    }

    public long getValue()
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
        // A value of 42 gives "42" and -1 gives "-1", because the long is printed as a signed
        // number.
        return String.valueOf(value);
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onLongCommand(this);
    }
}
