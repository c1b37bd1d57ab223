package com.elrorio.inet.protocol;

import com.elrorio.inet.Session;

/**
 * Command of a protocol session.
 */
public abstract class ProtocolCommand extends Command
{
    /**
     * Protected, so only subclasses create commands, each bound to a session.
     */
    protected ProtocolCommand(Session session)
    {
        super(session);
    }
}
