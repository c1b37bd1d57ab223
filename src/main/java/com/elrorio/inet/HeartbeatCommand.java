package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Transport message without data that answers a global request it refuses.
 */
public final class HeartbeatCommand extends CommandBase
{
    /**
     * Handler of {@link HeartbeatCommand} commands.
     */
    public interface Handler extends EventHandler
    {
        void onHeartbeat(HeartbeatCommand command);
    }


    public HeartbeatCommand(Session session)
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
        ((Handler) handler).onHeartbeat(this);
    }
}
