/*
 * Carries a single version number as a file transfer command; accept hands it to a Handler bound
 * for it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * File transfer message that carries a version number.
 */
public final class IntValueCommand extends AbstractDataCommand
{
    /**
     * Handler of {@link IntValueCommand} commands.
     */
    public interface Handler extends EventHandler
    {
        void onIntValueCommand(IntValueCommand command);
    }

    private final int value;

    public IntValueCommand(Session session, int value)
    {
        // Passes 0 as the request id, since the command carries only the version.
        super(session, 0L);
        this.value = value;
    }

    public int getValue()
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
        // The version in decimal, for the command's parameters text.
        return String.valueOf(value);
    }

    /**
     * Casts to Handler, so only handlers bound for this command type may receive it.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onIntValueCommand(this);
    }
}
