package com.elrorio.inet;

/**
 * Transport message of a session, known by the number of the packet that carries it.
 */
public abstract class IdentifiedEvent extends CommandBase
{
    /**
     * The session becomes the event's context.
     */
    protected IdentifiedEvent(Session session)
    {
        super(session);
    }
}
