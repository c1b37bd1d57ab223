package com.elrorio.inet.protocol;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * Command of a protocol session, as the codecs read and write it.
 */
public abstract class Command extends AbstractCommand
{
    protected Command(Session session)
    {
        super(session);
    }
}
