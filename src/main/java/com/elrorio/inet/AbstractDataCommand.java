package com.elrorio.inet;

import com.elrorio.util.Sequence;

/**
 * Command that carries the id of the request or channel it belongs to.
 */
public abstract class AbstractDataCommand extends CommandBase
{
    private static final String idSequenceKey = AbstractDataCommand.class.getName();

    /**
     * Id of the request or channel.
     */
    protected final long id;

    protected AbstractDataCommand(Session session, long id)
    {
        super(session);
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    /**
     * Returns the next free request id of the session.
     *
     * @param session session
     * @return id
     */
    protected static long nextId(Session session)
    {
        // Locking the session means two commands that ask at once get different ids and only one
        // sequence is ever created.
        synchronized (session)
        {
            // The sequence is stored in the session's options under this class's name, so ids
            // count separately in each session.
            Sequence sequence = (Sequence) session.getOption(idSequenceKey);
            if (sequence == null)
            {
                sequence = new Sequence(0L, Integer.MAX_VALUE);
                session.setOption(idSequenceKey, sequence);
            }
            return sequence.nextValue();
        }
    }
}
