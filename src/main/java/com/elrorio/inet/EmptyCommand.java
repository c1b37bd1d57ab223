/*
 * Command without arguments. Its name is the simple class name and its parameters string is always
 * empty. Dispatch casts the handler to the nested Handler and calls onEmptyCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Command without arguments.
 */
public final class EmptyCommand extends com.elrorio.inet.protocol.Command
{
    /**
     * Handler of {@link EmptyCommand} commands.
     */
    public interface Handler extends EventHandler
    {
        void onEmptyCommand(EmptyCommand command);
    }


    public EmptyCommand(Session session)
    {
        super(session);
    }

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString()
    {
        return "";
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onEmptyCommand(this);
    }
}
