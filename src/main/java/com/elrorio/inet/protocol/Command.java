package com.elrorio.inet.protocol;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.RequestEvent;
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

    /**
     * Sends this command to the peer of its session: the session's protocol handler writes it.
     */
    public void send()
    {
        // Dispatches a RequestEvent instead of writing, which leaves the writing to the session's
        // handler.
        new RequestEvent(getSession(), this).dispatch();
    }

    /**
     * Sends this command to the peer of its session.
     */
    public void dispatch()
    {
        // Goes through send(), so a subclass that overrides send changes both methods.
        send();
    }
}
